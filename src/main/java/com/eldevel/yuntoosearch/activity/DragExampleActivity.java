/*
 * Shows a story image in a zoomable view after compressing it with Luban, and shares the story
 * with that image when the confirm button is tapped. initView reads the path, title, story id and
 * nickname from the intent extras, wires the share button, then starts compression into a fixed
 * directory. When compression succeeds, the view shows the compressed file and imagePath is
 * replaced by its path. The share handler reads imagePath at click time, so it sends whichever
 * file is current. getFileSize is used here only for the size log.
 */
package com.eldevel.yuntoosearch.activity;

import android.util.Log;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.view.SharePopView;

import java.io.File;
import java.io.FileInputStream;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DragExampleActivity extends BaseActivity{

    private SubsamplingScaleImageView imageView;
    /**
     * Holds the "path" extra until compression succeeds, then the compressed file's path; a share
     * tapped before that sends the original file.
     */
    private String imagePath;
    private String storyTitle;
    private String storyId;
    private String userNickname;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_drag_example, null);
    }

    @Override
    protected void initView() {
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);

        imagePath = getIntent().getStringExtra("path");
        storyTitle = getIntent().getStringExtra("storyTitle");
        storyId = getIntent().getStringExtra("storyId");
        userNickname = getIntent().getStringExtra("user_nickname");

        findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The story link is built by appending storyId directly after the query marker,
                // and the nickname gets an author label prefix; title and nickname pass through
                // StringUtils.format first.
                SharePopView.showSharePopw_Imagepath(StringUtils.format(storyTitle), "http://www.stories.example/#/storyDetail?" + storyId, "作者: "+ StringUtils.format(userNickname), imagePath);
            }
        });

        Log.i("storyapp",imagePath);
        Log.i("storyapp","/mnt/sdcard/");

        Luban.with(this)
                .load(imagePath)
                .setTargetDir("/mnt/sdcard/")
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // Logs the compressed size in megabytes: bytes / 1024 / 1024, so 2,097,152
                        // bytes logs as 2.0.
                        Log.i("storyapp",file.getAbsolutePath() + "----" + getFileSize(file) / 1024.0 / 1024.0);
                        // The image is set only here, so if compression fails and onError runs,
                        // this screen never sets an image on the view.
                        imageView.setImage(ImageSource.uri(file.getAbsolutePath()));
                        imagePath = file.getAbsolutePath();
                    }


                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.i("storyapp", String.valueOf(throwable.getMessage()));
                    }
                }).launch();
    }


    /**
     * 取得文件大小
     */
    public static long getFileSize(File f)  {
        // Returns 0 for a null or missing file and for any exception; otherwise the size is what
        // available() reports on a newly opened stream, which the finally block closes.
        long size = 0;
        if (f != null) {
            FileInputStream fis = null;
            try{
                if (f.exists()){
                    fis = new FileInputStream(f);
                    size = fis.available();
                }
            } catch (Exception e){

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return size;
    }
}
