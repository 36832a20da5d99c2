/*
 * An empty screen that inherits all its behaviour from BaseActivity.
 */
package com.lordemex.channel.activity.find;

import com.lordemex.channel.activity.base.BaseActivity;

public class CommandAct extends BaseActivity {
}
