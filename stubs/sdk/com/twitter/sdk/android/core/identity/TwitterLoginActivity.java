// Stand-in for the Twitter SDK's sign-in screen: started by TwitterLoginButton with request code
// 140, it shows nothing and answers RESULT_OK at once (sign-in is not rebuilt; the button then
// asks the replacement server for the signed-in user).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

public class TwitterLoginActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
