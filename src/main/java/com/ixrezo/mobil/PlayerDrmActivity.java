/*
 * An activity with no layout or members of its own; everything it does comes from
 * AppCompatActivity.
 */
package com.ixrezo.mobil;

import android.support.v7.app.AppCompatActivity;

public class PlayerDrmActivity extends AppCompatActivity {
}
