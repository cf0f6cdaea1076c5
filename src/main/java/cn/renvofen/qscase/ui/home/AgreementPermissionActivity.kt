/*
 * Shows either the privacy policy or the user agreement. The intent extra chooses the title, and a
 * bundled HTML asset is loaded into a WebView.
 */
package cn.renvofen.qscase.ui.home

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.renvofen.qscase.R

class AgreementPermissionActivity : AppCompatActivity() {

    /**
     * Callers put one of these values under CONTENT_TYPE_KEY.
     */
    companion object{
        const val CONTENT_TYPE_KEY="contentType"
        const val PRIVACY_POLICY=1
        const val USER_AGREEMENT=2
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_permission)
        // If the extra is missing, the screen falls back to the user agreement title.
        val p=intent.getIntExtra(CONTENT_TYPE_KEY,USER_AGREEMENT);
        // A value other than 1 or 2 matches no branch, so the title keeps whatever the layout
        // defines.
        when(p){
            PRIVACY_POLICY->{findViewById<TextView>(R.id.titleView).text=getString(R.string.text_title_privacy_policy)}
            USER_AGREEMENT->{findViewById<TextView>(R.id.titleView).text=getString(R.string.text_title_user_agreement)}
        }
        val wv=findViewById<WebView>(R.id.webView)
        // The page comes from the app's assets folder, under the file name held in a string
        // resource.
        val url="file:///android_asset/"+resources.getString(R.string.html_address)
        wv.loadUrl(url)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }
}
