package com.jalvezo.fastfourier.help;

import android.app.Activity;
import android.os.Bundle;

import com.jalvezo.fastfourier.R;

/**
 * @brief Shows the help text, opened from MainActivity's Help menu item.
 */
public class HelpActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
    }
}
