/*
 * Lets the user choose a PIN before reaching the portal. The button handler rejects an empty field
 * and writes the entry under the "PIN" key through Utils. It then replaces this screen with
 * MainActivity, passing on the server address this screen was started with.
 */
package in.selranix.experts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.selranix.experts.MainActivity;
import in.selranix.experts.R;
import in.selranix.experts.Utils;

/**
 * Asks for a new PIN, stores it as "PIN" and opens MainActivity with the "SERVER_URL" extra.
 */
public class Authentication extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        final EditText pinText = findViewById(R.id.pinText);
        findViewById(R.id.pinButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = pinText.getText().toString();
                // An empty entry stops here with a toast, so nothing is stored and the screen
                // stays open.
                if (pin.isEmpty()) {
                    Toast.makeText(Authentication.this, R.string.pin_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.setValue(Authentication.this, "PIN", pin);
                Intent intent = new Intent(Authentication.this, MainActivity.class);
                intent.putExtra("SERVER_URL", getIntent().getStringExtra("SERVER_URL"));
                startActivity(intent);
                // Finishing removes the PIN screen from the back stack, so Back from the portal
                // does not return here.
                finish();
            }
        });
    }
}
