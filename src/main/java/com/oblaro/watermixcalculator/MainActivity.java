/*
 * Works out the missing values when two portions with heat capacities c1 and c2 are mixed, using
 * the balance m1·c1·(t−t1) = m2·c2·(t2−t) together with m = m1 + m2. The six EditText fields are
 * the only state for masses and temperatures: every edit runs refreshUI, which enables the calc
 * button once at least four fields count as set, and calc reads the fields, fills in the missing
 * ones and writes all six back. c1 and c2 are loaded from SharedPreferences in onCreate, changed
 * through the options-menu dialogs and saved straight after each change.
 */
package com.oblaro.watermixcalculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

/**
 * The masses and temperatures live only in the six EditText fields, and calc and refreshUI both
 * re-read them on each run; c1 and c2 are the only numbers kept between calls.
 */
public class MainActivity extends AppCompatActivity {

    private EditText editTextM1;
    private EditText editTextM2;
    private EditText editTextM;
    private EditText editTextT1;
    private EditText editTextT2;
    private EditText editTextT;
    private Button calcButton;
    private Button clearButton;
    /**
     * Filled from the package info in onCreate and used only in the About dialog text; it stays
     * null if the lookup throws.
     */
    private String version;
    /**
     * Heat capacity of the first portion. It holds the saved value or the "4.2" default from
     * loadSettings, and calc uses it in several denominators, so a value of 0 turns those results
     * into Infinity or NaN.
     */
    private double c1;
    private double c2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before any listener is attached, so c1 and c2 already hold their saved or default
        // values when calc first uses them.
        loadSettings();

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The completion callback is empty, and the ad request below is built and loaded without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //define layout elements
        editTextM1 = findViewById(R.id.editTextM1);
        editTextM2 = findViewById(R.id.editTextM2);
        editTextM = findViewById(R.id.editTextM);
        editTextT1 = findViewById(R.id.editTextT1);
        editTextT2 = findViewById(R.id.editTextT2);
        editTextT = findViewById(R.id.editTextT);
        calcButton = findViewById(R.id.calcButton);
        clearButton = findViewById(R.id.clearButton);

        //add textchange listener for the input text with input control
        editTextM1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change, including the setText calls made by calc and the clear
            // button, so the button state follows programmatic changes as well as typing.
            public void afterTextChanged(Editable s) {
                refreshUI();
            }
        });
        // add textchange listener for the input text with input control
        editTextM2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                refreshUI();
            }
        });
        // add textchange listener for the input text with input control
        editTextM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                refreshUI();
            }
        });
        // add textchange listener for the input text with input control
        editTextT1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                refreshUI();
            }
        });
        // add textchange listener for the input text with input control
        editTextT2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                refreshUI();
            }
        });
        // add textchange listener for the input text with input control
        editTextT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                refreshUI();
            }
        });

        // add onclick listener for calc button
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Can only be reached while refreshUI has enabled the button, which means at least
                // four fields counted as set.
                calc();
            }
        });
        // add onclick listener for clear button
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each setText fires that field's watcher, so refreshUI runs six times; the last
                // run sees no set fields and disables the calc button.
                editTextM1.setText("");
                editTextM2.setText("");
                editTextM.setText("");
                editTextT1.setText("");
                editTextT2.setText("");
                editTextT.setText("");
            }
        });

        // define content layout design
        ConstraintLayout constraintLayout1 = findViewById(R.id.constraintLayout1);
        ConstraintLayout constraintLayout2 = findViewById(R.id.constraintLayout2);
        ConstraintLayout constraintLayout3 = findViewById(R.id.constraintLayout3);

        // Clips each layout's children to the outline of its background.
        constraintLayout1.setClipToOutline(true);
        constraintLayout2.setClipToOutline(true);
        constraintLayout3.setClipToOutline(true);

        // Sets the first enabled state of the calc button before anything has been typed.
        refreshUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // A new input is built for each selection; only the two heat-capacity cases place it in a
        // dialog.
        final EditText input = new EditText(this);

        switch (item.getItemId()) {
            case R.id.about:
                alertDialogBuilder.setTitle("About");
                alertDialogBuilder.setMessage("With this calculator you can determine the final temperature of a solution after mixing two or more solutions together. "
                        + "\n< v" + version + " >");
                alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
                return true;
            case R.id.heatCapacityC1:
                alertDialogBuilder.setTitle("Heat Capacity C1");
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Prefills the dialog with the current value as String.valueOf prints it, for
                // example "4.2".
                input.setText(String.valueOf(c1));
                alertDialogBuilder.setView(input);
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field is no number and keeps the last value. A parsed value
                        // is kept in memory and saved right away.
                        try {
                            c1 = Double.valueOf(input.getText().toString());
                            saveSettings();
                        } catch (NumberFormatException e) {
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
                return true;
            case R.id.heatCapacityC2:
                alertDialogBuilder.setTitle("Heat Capacity C2");
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                input.setText(String.valueOf(c2));
                alertDialogBuilder.setView(input);
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // As with c1, empty or unparsable text leaves c2 unchanged. saveSettings
                        // writes both capacities each time.
                        try {
                            c2 = Double.valueOf(input.getText().toString());
                            saveSettings();
                        } catch (NumberFormatException e) {
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
                return true;
            default:
                // Items other than the three handled here fall back to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the missing values in three stages: first a missing mass from the temperatures, then
     * the total or a remaining mass, then a temperature. Every branch tests the original input
     * strings, not values computed earlier in this method, so a field written in one stage still
     * counts as unset in later conditions.
     */
    private void calc() {

        // get inputs from screen
        String strM1 = getNumber(editTextM1);
        String strM2 = getNumber(editTextM2);
        String strM = getNumber(editTextM);
        String strT1 = getNumber(editTextT1);
        String strT2 = getNumber(editTextT2);
        String strT = getNumber(editTextT);

        // default: 0.0 if input is not set
        double m1 = 0.0;
        double m2 = 0.0;
        double m = 0.0;
        double t1 = 0.0;
        double t2 = 0.0;
        double t = 0.0;

        // set local values
        if (!strM1.equals("")) {
            // getNumber returns only text that Double.valueOf has already accepted, so this parse
            // cannot throw.
            m1 = Double.valueOf(strM1);
        }
        if (!strM2.equals("")) {
            m2 = Double.valueOf(strM2);
        }
        if (!strM.equals("")) {
            m = Double.valueOf(strM);
        }
        if (!strT1.equals("")) {
            t1 = Double.valueOf(strT1);
        }
        if (!strT2.equals("")) {
            t2 = Double.valueOf(strT2);
        }
        if (!strT.equals("")) {
            t = Double.valueOf(strT);
        }

        // set mass 1 to 1 if only temperatures and mixing temperature are set
        if (!strT1.equals("") && !strT2.equals("") && !strT.equals("") && strM1.equals("") && strM2.equals("") && strM.equals("")) {
            // The M1 field is written, but strM1 stays empty, so the conditions below still treat
            // M1 as unset.
            m1 = 1;
            editTextM1.setText(String.valueOf(m1));
        }

        // calculate m1 from m2 and temperatures
        if (!strM2.equals("") && !strT1.equals("") && !strT2.equals("") && !strT.equals("")) {
            // Solves the balance for m1. This branch takes precedence when M2 and all three
            // temperatures are set, and any entered M1 is replaced. With c1=c2=4.2, m2=2, t1=20,
            // t2=80, t=40: m1 = 2·168/84 = 4.
            m1 = m2 * (c2 * t2 - c2 * t) / (c1 * t - c1 * t1);
            editTextM1.setText(String.valueOf(m1));
        }
        // calculate m2 from m1 and temperatures
        else if (!strM1.equals("") && !strT1.equals("") && !strT2.equals("") && !strT.equals("")) {
            // Same balance solved for m2. With m1=4 and the same temperatures: m2 = 4·84/168 = 2.
            m2 = m1 * (c1 * t - c1 * t1) / (c2 * t2 - c2 * t);
            editTextM2.setText(String.valueOf(m2));
        }
        // calculate m1 and m2 from sum (m) and temperatures
        else if (!strM.equals("") && !strT1.equals("") && !strT2.equals("") && !strT.equals("")) {
            // b is the ratio m2/m1 from the balance, and m/(b+1) is then m1. With the same
            // temperatures b = 84/168 = 0.5, so m=6 gives share = 4, m1 = 4 and m2 = 2.
            double b = (c1 * t - c1 * t1) * 1 / (c2 * t2 - c2 * t);
            double share = m / (b + 1);
            m1 = 1 * share;
            m2 = b * share;
            editTextM1.setText(String.valueOf(m1));
            editTextM2.setText(String.valueOf(m2));
        }

        // calculate m if m1 and m2 is set, or if m is not set and the missing mass was calculated above
        if ((!strM1.equals("") && !strM2.equals("")) || strM.equals("")) {
            m = m1 + m2;
            editTextM.setText(String.valueOf(m));
        }
        // calculate m1 if m and m2 is set
        else if (!strM2.equals("") && !strM.equals("")) {
            // With M and M2 entered, M1 is the difference, e.g. 6 − 2 = 4. This replaces an m1
            // computed in the first mass branch.
            m1 = m - m2;
            editTextM1.setText(String.valueOf(m1));
        }
        // calculate m2 if m and m1 is set
        else if (!strM1.equals("") && !strM.equals("")) {
            m2 = m - m1;
            editTextM2.setText(String.valueOf(m2));
        }

        // calculate t from t1 and t2
        if (!strT1.equals("") && !strT2.equals("")) {
            // Heat-weighted mean temperature. It replaces any entered T whenever T1 and T2 are
            // both set. With m1=4, m2=2 and equal capacities: (4·20 + 2·80)/6 = 40.
            t = (m1 * c1 * t1 + m2 * c2 * t2) / (c1 * m1 + c2 * m2);
            editTextT.setText(String.valueOf(t));
        }
        // calculate t1 from t2 and t
        else if (!strT2.equals("") && !strT.equals("")) {
            // Balance solved for t1. With m1=4, m2=2, t=40, t2=80 and equal capacities: (160 + 80
            // − 160)/4 = 20.
            t1 = (m1 * c1 * t + m2 * c2 * t - c2 * m2 * t2) / (c1 * m1);
            editTextT1.setText(String.valueOf(t1));
        }
        // calculate t2 from t and t1
        else if (!strT1.equals("") && !strT.equals("")) {
            // Balance solved for t2. With the same masses, t=40 and t1=20: (160 + 80 − 80)/2 = 80.
            t2 = (m1 * c1 * t + m2 * c2 * t - c1 * m1 * t1) / (c2 * m2);
            editTextT2.setText(String.valueOf(t2));
        }


        // formating all inputs by rounding it on one digit
        editTextM1.setText(String.format(Locale.ENGLISH, "%.1f", m1));
        editTextM2.setText(String.format(Locale.ENGLISH, "%.1f", m2));
        editTextM.setText(String.format(Locale.ENGLISH, "%.1f", m));
        editTextT1.setText(String.format(Locale.ENGLISH, "%.1f", t1));
        editTextT2.setText(String.format(Locale.ENGLISH, "%.1f", t2));
        editTextT.setText(String.format(Locale.ENGLISH, "%.1f", t));

    }

    // check input fields if calc button  is enabled
    private void refreshUI() {

        // get inputs from screen
        String strM1 = getNumber(editTextM1);
        String strM2 = getNumber(editTextM2);
        String strM = getNumber(editTextM);
        String strT1 = getNumber(editTextT1);
        String strT2 = getNumber(editTextT2);
        String strT = getNumber(editTextT);

        // count the fields that are set (masses only if not zero)
        int ctr = 0;


        // A mass counts only when it is not zero, while a temperature counts even at 0. After calc
        // has written "0.0" into an unset mass, that field still does not count.
        if (!strM1.equals("") && Double.valueOf(strM1) != 0.0) {
            ctr += 1;
        }
        if (!strM2.equals("") && Double.valueOf(strM2) != 0.0) {
            ctr += 1;
        }
        if (!strM.equals("") && Double.valueOf(strM) != 0.0) {
            ctr += 1;
        }
        if (!strT1.equals("")) {
            ctr += 1;
        }
        if (!strT2.equals("")) {
            ctr += 1;
        }
        if (!strT.equals("")) {
            ctr += 1;
        }

        //enable calc button if 4 or more fields are set
        if (ctr >= 4) {
            // For example, M2, T1, T2 and T give a count of 4, which is enough for the first mass
            // branch in calc.
            calcButton.setEnabled(true);
        } else {
            calcButton.setEnabled(false);
        }
    }

    // text of a field, or "" while it is no number yet (a lone "." as typing starts)
    private String getNumber(EditText editText) {
        String str = editText.getText().toString();
        try {
            // Only the parse result matters here: text that Double.valueOf accepts is returned
            // unchanged, and empty text throws, so it maps to "".
            Double.valueOf(str);
            return str;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private void saveSettings() {
        // getPreferences gives preferences private to this activity. The capacities are stored as
        // strings, which loadSettings parses back.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putString("heatCapacityC1", String.valueOf(c1));
        editor.putString("heatCapacityC2", String.valueOf(c2));
        // commit writes synchronously, so the new values are stored before the dialog's click
        // handler returns.
        editor.commit();
    }

    private void loadSettings() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The "4.2" defaults apply to both capacities until a value is first saved from a dialog.
        c1 = Double.valueOf(prefs.getString("heatCapacityC1", "4.2"));
        c2 = Double.valueOf(prefs.getString("heatCapacityC2", "4.2"));
    }
}
