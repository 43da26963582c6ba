/*
 * Spreads words with extra spaces so each wrapped line of a TextView fills the given pixel width.
 * justify splits the text into paragraphs, lineBreak greedily packs words into lines measured with
 * the view's paint, and justifyLine pads each full line. The last line of each paragraph is left
 * unpadded, and every paragraph ends with a newline in the text written back.
 */
package com.eldevel.yuntoosearch.view;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.eldevel.yuntoosearch.utils.UiUtils;

import java.util.ArrayList;

public class TextJustification {

	public static void justify(TextView textView, float width) {
		String text = textView.getText().toString();
		TextPaint paint = textView.getPaint();

		ArrayList<String> lines = new ArrayList<>();
		ArrayList<String> paraList = paraBreak(text);
		String p = "";

		for (int i = 0; i < paraList.size(); i ++) {
			lines = lineBreak(paraList.get(i).trim(), paint, width);
			// The lines are joined with one space, and the leading whitespace, such as the space
			// lineBreak puts before a paragraph's first word, is stripped.
			p += TextUtils.join(" ", lines).replaceFirst("\\s*", "").replaceFirst("\\s*", "") + "\n";
		}

		textView.setText(UiUtils.text(p));
	}
	
	public static ArrayList<String> paraBreak(String paragraphs){
		ArrayList<String> paraList = new ArrayList<>(); 
		// Runs of newlines collapse into one break, so blank lines between paragraphs are lost; a
		// leading newline gives an empty first paragraph.
		String[] paras = paragraphs.split("\\n+");
		
		for (String paragrpah : paras) {
			paraList.add(paragrpah);
		}
		return paraList;
	}
	
	private static ArrayList<String> lineBreak(String paragraph, Paint paint, float width) {
		String[] words = paragraph.split("\\s");
		ArrayList<String> lines = new ArrayList<>();
		String temLine = "";
		
		for(String word : words){
			// The candidate includes the joining space, and because temLine starts empty, the
			// first word of a paragraph is stored with a leading space.
			if (paint.measureText(temLine + " " + word) <= width) {
				temLine += " " + word;
			} else {
				// Extra spaces are the leftover width divided by one space's width, truncated:
				// width 100, a line of 82 and a space of 4 give 4.
				lines.add(justifyLine(temLine, (int) ((width - paint.measureText(temLine)) / paint.measureText(" "))));
				temLine = word;
			}
		}
		
		lines.add(temLine);
		return lines;
	}
	
	private static String justifyLine(String line, int spaceNum) {
		String[] words = line.split("\\s");
		String justifiedLine = "";
		String tem = " ";
		
		// Each full round of (words.length - 1) spaces widens every gap by one, and the remainder
		// goes one each to the leftmost words. Example: words.length 4 and spaceNum 7 give two
		// rounds, so tem is three spaces with 1 left over and the first word gets four.
		while (words.length > 1 && spaceNum >= words.length - 1) {
			tem += " ";
			spaceNum -= words.length - 1;
		}
		
		int index = 0;
		for (String word : words) {
			if (index < spaceNum) {
				justifiedLine += word + " " + tem;
			} else {
				justifiedLine += word + tem;
			}
			index ++;
		}
		
		return justifiedLine;
	}
}
