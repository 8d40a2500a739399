/*
 * A full-screen translucent dialog from the wait layout that switches between two appearances.
 * After onCreate it shows only the image, fully opaque on API 11 and later. configureForBlank
 * hides every known view, while setTxt shows a message with its progress bar, hides the other text
 * and progress views, and dims or hides the image. Every method catches and prints any Throwable,
 * so a missing view or a failed call only stops the rest of that method.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midavex.bladeofgod.R;

class SWait extends Dialog {
    public SWait(Activity activity) {
        super(activity, R.style.Translucent_NoTitle);
        setOwnerActivity(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Window features have to be requested before setContentView, which is why this call
            // comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            //设置全屏   
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 

            setContentView(R.layout.wait);

            //	添加对新API支持	 	
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // View.setAlpha(float) exists only from API 11 (Honeycomb), so the image is made
                // fully opaque only on those versions.
                ImageView img = (ImageView)findViewById(R.id.n_imageView);
                if(img != null)
                    img.setAlpha(1.0f);
                else
                    img.setVisibility(View.VISIBLE);
            }

            // The message text and its progress bar start hidden and stay so until setTxt is
            // called.
            TextView textView = (TextView) findViewById(R.id.textView);
            textView.setVisibility(View.INVISIBLE);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Each view is null-checked, so a layout without some of these ids still gets all of its
     * remaining views hidden.
     */
    public void configureForBlank() {
        try {
            TextView textView = (TextView) findViewById(R.id.textView);
            if(textView != null)
                textView.setVisibility(View.INVISIBLE);
            TextView mtxt = (TextView) findViewById(R.id.n_mainTxt);
            if(mtxt != null)
                mtxt.setVisibility(View.INVISIBLE);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            if(progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
            ProgressBar n_processBar = (ProgressBar) findViewById(R.id.n_process);
            if(n_processBar != null)
                n_processBar.setVisibility(View.INVISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.n_imageView);
            if(imageView != null)
                imageView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the image is null-checked; if any of the other four views is missing, the catch ends
     * the method at that point and leaves the later views unchanged.
     */
    public void setTxt(String txt) {
        try {
            TextView textView = (TextView) findViewById(R.id.textView);
            textView.setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            textView.setText(txt);

            TextView mtxt = (TextView) findViewById(R.id.n_mainTxt);
            mtxt.setVisibility(View.INVISIBLE);
            ProgressBar n_processBar = (ProgressBar) findViewById(R.id.n_process);
            n_processBar.setVisibility(View.INVISIBLE);

            ImageView imageView = (ImageView) findViewById(R.id.n_imageView);
            if(imageView != null)
            {
                //	添加对旧API版本的支持
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    imageView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    imageView.setAlpha(0.3f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
