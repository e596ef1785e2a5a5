/*
 * Shows an offline screen whose retry button restarts MainActivity with the "SERVER_URL" extra
 * this screen received. It then finishes, so the offline screen leaves the back stack.
 */
package in.selranix.experts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import in.selranix.experts.MainActivity;
import in.selranix.experts.R;

/**
 * Says that the portal cannot be reached; retry opens MainActivity with the failed page.
 */
public class NoConnectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NoConnectionActivity.this, MainActivity.class);
                // If the extra is absent this passes null, and MainActivity then falls back to its
                // start page.
                intent.putExtra("SERVER_URL", getIntent().getStringExtra("SERVER_URL"));
                startActivity(intent);
                finish();
            }
        });
    }
}
