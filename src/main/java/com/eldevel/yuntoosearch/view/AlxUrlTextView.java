/*
 * Shows text that may contain <a href="..."> anchors, replacing each anchor with its inner text as
 * a blue, non-underlined clickable span. getUrlFromJDP scans the raw string and returns parallel
 * rows of link text, href, and start and end offsets. setText walks these in order, appending the
 * plain text before each anchor, then the span, then the tail. A click routes by href: digits open
 * a story detail page, a "subject=" prefix opens a topic page, and anything else opens a web view.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlxUrlTextView extends YT_TextView {

    public AlxUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts an optional leading + or - followed only by digits.
     */
    public boolean isInteger(String str){
        return Pattern.compile("^[-\\+]?[\\d]+$").matcher(str).matches();
    }

    public boolean isTopic(String str){
        return str.startsWith("subject=");
    }

    /**
     * Appends the id as the id query parameter, with fixed v and t values, to a constant topic
     * address.
     */
    public String getTopicUrl(String qId) {
        return "http://event.example//subjects/20151216/" + "?id=" + qId + "&v=0&t=in";
    }

    public void setText(String text){
        // Clears old content first, because the anchor branch builds the text with append.
        super.setText(UiUtils.formatText(""));
        if(text != null && text.length() != 0){
            Object[][] result = getUrlFromJDP(text);
            //没有html
            if(result == null || result.length == 0 || result[0] == null || result[0].length == 0){
                super.setText(UiUtils.formatText(text));
            }else {
                //该文字信息中有html和非html混杂
                int length = result[0].length;
                Log.i("AlexUrl","一共有"+ length + "个url");
                // deleteCount is the offset in the original string where the shortened text now
                // begins, so subtracting it maps match offsets into that text. Example: in "ab<a
                // href=\"1\">x</a>cd<a href=\"2\">y</a>" the first anchor spans 2..19, front is
                // "ab" and the remainder starts at "cd". deleteCount becomes 19, so the second
                // anchor at 21..38 maps to 2..19, giving front "cd" and an empty remainder.
                int deleteCount = 0;
                for(int i = 0;i < length; i++){
                    final String str_1 = (String)result[0][i];
                    final String href = (String)result[1][i];
                    int start = (Integer) result[2][i];
                    int end = (Integer) result[3][i];

                    SpannableString spann = new SpannableString(str_1);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only removes the underline; the blue color comes from the
                            // ForegroundColorSpan set below.
                            ds.setUnderlineText(false);
                        }
                        @Override
                        public void onClick(View widget) {
                            //进入相关链接
                            if (isInteger(href)) {
                                //进入文章详情页
                                Map<String, String> map = new HashMap<>();
                                map.put("storyId", "" + href);
                                UiUtils.startActivityWithParams(DetailActivity_revise.class, map);
                            } else if (isTopic(href)) {
                                //进入专题页
                                Intent intent = new Intent(getContext(),TopicActivity.class);
                                // getStringId drops the 8-character "subject=" prefix, and nothing
                                // is started if the remaining id is empty.
                                String s = getStringId(href);
                                if(! "".equals(s)){
                                    intent.putExtra("id",s);
                                    intent.putExtra("loadUrl",getTopicUrl(s));
                                    // A view's context need not be an activity, and starting an
                                    // activity from a non-activity context requires NEW_TASK.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(intent);

                                }
                            } else {
                                //进入相关网页
                                Intent intent = new Intent(getContext(),WebViewActivity.class);
                                // The href travels as the intent action, not as an extra.
                                intent.setAction(href);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            }
                        }
                    };
                    spann.setSpan(clickableSpan, 0, str_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spann.setSpan(new ForegroundColorSpan(Color.parseColor("#137bea")), 0, str_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String front = text.substring(0,start - deleteCount);
                    Log.i("Alex","起始位置"+ (end-deleteCount));
                    text = text.substring(end - deleteCount,text.length());
                    Log.i("Alex","front是"+ front);
                    Log.i("Alex","spann是"+ spann);
                    Log.i("Alex","remain是"+ text);
                    // Skips empty leading text, as between two adjacent anchors.
                    if(front.length() >0){
                        append(front);
                    }
                    append(spann);

                    deleteCount = end;
                }
                if(text != null && text.length()>0){
                    append(text);
                }
                // Without LinkMovementMethod the ClickableSpans would not respond to taps.
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * 找到所有蓝色文章
     * @return 二维数组，第一个下标放置链接关键词(即蓝色文字)，第二个下标放置文章链接或网址
     */
    public static Object[][] getUrlFromJDP(String JDPString){
        ArrayList<String> str = new ArrayList<>(4);//链接关键词（蓝色文字，插值，拼接用）
        ArrayList<String> url = new ArrayList<>(4);//链接（文章id或网址）
        ArrayList<Integer> startList = new ArrayList<>(4);//html替换字符串的起始
        ArrayList<Integer> endList = new ArrayList<>(4);//html替换字符串的结尾
        // Non-greedy groups keep each match to one anchor, so two anchors in one string are not
        // merged. The tag must be exactly <a href="..."> with the href in double quotes.
        String _a_replace = "<a href=\".*?\">(.*?)</a>";//包含a标签在内的正则
        String _a_href = "<a href=\"(.*?)\">";//（去掉a标签的）文章链接正则
        Pattern pattern = Pattern.compile(_a_replace);
        Matcher matcher = pattern.matcher(JDPString);
        int count = 0; //用于获取a链接的向ArrayList存数据的下标
        while(matcher.find()){ //每个循环的JDPString 包含 <a href=""></a>
            String _replace = matcher.group(0);//得到<a>xxx</a>
            Pattern a_href_pattern = Pattern.compile(_a_href);
            Matcher  a_href_matcher = a_href_pattern.matcher(_replace);
            try{
                if(a_href_matcher.find()){
                    String _href = a_href_matcher.group(1);
                    Log.i("Alex","真实url是"+_href);
                    url.add(count,_href);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            String str_1 ;
            try{
                str_1 = matcher.group(1);//得到>xxx<
            }catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Log.i("Alex","蓝色文字是"+str_1);
            str.add(count,str_1);
            // Offsets refer to the original string and cover the whole tag, including <a ...> and
            // </a>.
            startList.add(count,matcher.start());
            endList.add(count, matcher.end());
            Log.i("Alex","字符串起始下标是"+ matcher.start() + "结尾下标是"+ matcher.end());
            count++;
        }
        Object[][] result;
        // Returns null rather than an empty array when nothing matched.
        if(str.size()==0){
            Log.i("Alex","没有发现url");
            result = null;
        }else{
            // Rows are 0 link text, 1 href, 2 start offset and 3 end offset, with one column per
            // anchor.
            result = new Object[4][str.size()];
            result[0] = str.toArray(new String[str.size()]);
            result[1] = url.toArray(new String[url.size()]);
            result[2] = startList.toArray(new Integer[startList.size()]);
            result[3] = endList.toArray(new Integer[endList.size()]);
        }
        return result;
    }

    public String getStringId(String href){
        // Skips 8 characters, the length of "subject=", which isTopic has already confirmed as the
        // prefix.
        String id = href.substring(8);
        if(id == null){
            return "";
        }
        return id;
    }
}
