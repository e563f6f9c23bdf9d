package com.jallazo.android.spo2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows the report.html that DashboardActivity wrote into the files dir, and hands it on to other
 * apps through MyCustomFileProvider.
 */
public class ReportPreviewActivity extends AppCompatActivity {

    static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    private File reportFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_preview);
        setTitle(R.string.report_title);

        reportFile = new File(getFilesDir(), "report.html");
        WebView webView = findViewById(R.id.report_preview_web_view);
        // File access is off by default from API 30 targets on; the report is a file of this app.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(reportFile).toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_button) {
            Uri reportUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, reportFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/html");
            shareIntent.putExtra(Intent.EXTRA_STREAM, reportUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
