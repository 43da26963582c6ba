/*
 * Builds the static about screen. createContentView supplies the layout, and initView then wires
 * the title bar and fills the text views. In the title bar, the back arrow closes the screen, the
 * right-hand button is removed and the title text is set. Every visible string goes through
 * UiUtils.localize before it is shown, and the terms button opens TermActivity. No data is loaded,
 * so initData stays empty and the screen keeps no state between calls.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void initData() {

    }

    /**
     * Every id looked up in initView must exist in this layout, because findViewById returns null
     * for a missing id and the chained setText or setOnClickListener calls would then throw.
     */
    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        // The back arrow's image is set in code after its listener is attached, so the layout does
        // not need to define that drawable.
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this screen from the back stack, which returns the user to
                // whatever screen opened it.
                AboutActivity.this.finish();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);
        // GONE, unlike INVISIBLE, also frees the button's space, so the title layout can use the
        // width it left behind.
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleName))
                .setText(UiUtils.localize("关于ZX新媒体"));
        // The same view is cast to TextView further down to receive its localized label, so it
        // must be a TextView or a subclass of one.
        findViewById(R.id.about_termButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new Intent is built on each click, so repeated taps can stack several
                        // copies of TermActivity.
                        startActivity(new Intent(AboutActivity.this,
                                TermActivity.class));
                    }
                });

        ((TextView) findViewById(R.id.tv_1)).setText(UiUtils
                .localize("ZX新媒体，全球视觉文化探索者！"));
        ((TextView) findViewById(R.id.tv_2))
                .setText(UiUtils
                        .localize("欢迎来到ZX！我们与全球艺术领袖、创意达人、灵感先锋一起，带你探索全球视觉文化潮流："));
        ((TextView) findViewById(R.id.tv_3))
                .setText(UiUtils
                        .localize("• 最新视觉文化潮流；"));

        ((TextView) findViewById(R.id.tv_4))
                .setText(UiUtils
                        .localize("• 最热文化艺术话题；"));
        ((TextView) findViewById(R.id.tv_5))
                .setText(UiUtils
                        .localize("• 最美视觉艺术图片； "));
        ((TextView) findViewById(R.id.tv_6))
                .setText(UiUtils
                        .localize("• 最炫艺术创意大片。"));
        ((TextView) findViewById(R.id.tv_7))
                .setText(UiUtils
                        .localize("ZX就是全球视觉文化！"));

        ((TextView) findViewById(R.id.tv_8))
                .setText(UiUtils
                        .localize("与我们联系："));
        ((TextView) findViewById(R.id.tv_9))
                .setText(UiUtils
                        .localize("微博/微信/头条号：ZX新媒体"));
        ((TextView) findViewById(R.id.tv_10))
                .setText(UiUtils
                        .localize("email：contact@studio.example"));
        ((TextView) findViewById(R.id.tv_11))
                .setText(UiUtils
                        .localize("www.studio.example"));
        ((TextView) findViewById(R.id.tv_12))
                .setText(UiUtils
                        .localize("关于ZX STUDIO星河"));
        ((TextView) findViewById(R.id.tv_13))
                .setText(UiUtils
                        .localize("ZX STUDIO星河（ZX），诞生于全新的视觉文化时代，是创新的艺术传媒机构。ZX关注艺术、时尚、生活方式等领域，与全球1000位艺术领袖、灵感先锋、创意达人、视觉机构一起，创造着全新的视觉文化潮流，服务蓬勃发展的中国新文化艺术消费市场。"));
        ((TextView) findViewById(R.id.tv_14))
                .setText(UiUtils
                        .localize("“ZX新媒体”是中国唯一一家服务主流用户的艺术内容媒体，我们通过ZX原生平台（APP与网站）、以及超过十个图文、视频分发平台，分发优质艺术内容，在全网拥有100万精准用户，3亿访问量。作为艺术与公众的连接者，ZX旗下创意营销机构NORDA AGENCY，以“艺术打造商业竞争力”的理念，服务政府、机构与商业品牌。"));

        ((TextView) findViewById(R.id.tv_15))
                .setText(UiUtils
                        .localize("坚持多元、先锋、不取悦的DNA，ZX正和充满活力的用户一起，成为全球视觉文化探索者。"));
        ((TextView) findViewById(R.id.tv_16))
                .setText(UiUtils
                        .localize("了解更多信息：www.studio.example"));
        ((TextView) findViewById(R.id.about_termButton))
                .setText(UiUtils
                        .localize("服务条款"));
    }
}
