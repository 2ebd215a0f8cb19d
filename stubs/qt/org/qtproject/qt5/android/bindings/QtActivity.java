package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.qtproject.qt5.android.QtLayout;

/**
 * Stand-in for Qt for Android's QtActivity, which can't be had here: an Activity whose content is
 * a QtLayout, with only the members this app calls. It starts no Qt and loads no native library.
 */
public class QtActivity extends Activity {
    private QtLayout m_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_layout = new QtLayout(this);
        setContentView(m_layout);
    }

    public void addSurfaceView(View view) {
        m_layout.addView(view);
    }

    public void removeSurfaceView(View view) {
        m_layout.removeView(view);
    }
}
