package com.zenbenex.squaredance.inteface;

import android.content.Intent;

/**
 * Activity把onActivityResult的结果转交给Fragment
 */
public interface OnFragmentResultListener {
    void OnFragmentResult(int requestCode, int resultCode, Intent data);
}
