package com.mm.switchphone.modules.my.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.mm.switchphone.R;

/**
 * Shown over the system accessibility settings: tells the user to switch easy install on there.
 * A tap anywhere closes it.
 */
public class AccessibilityActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility);
        ButterKnife.bind(this);
        findViewById(R.id.accessibility_guide).setOnClickListener(view -> finish());
    }
}
