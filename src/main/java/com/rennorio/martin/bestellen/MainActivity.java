/*
 * Lets the user pick a player count from 2 to 20, builds that many name fields, and checks them
 * before opening the score table. The number picker only records the chosen count in
 * anzahlSpieler. Nothing changes on screen until erstelleNamen runs, which grows or shrinks the
 * field list to match and shows the second button. erstelleTabelle then puts the list of fields
 * into the shared ZwischenSpeicher. It starts SecondActivity only if every field holds a non-blank
 * name, so the table reads the names from those same EditText objects.
 */
package com.rennorio.martin.bestellen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;

public class MainActivity extends Activity implements Serializable {

    int aktuellerWert_anzahlSpieler;
    int zaehler;
    int index;
    int differenz;
    boolean nichtAlleNamenAngegeben = true;
    NumberPicker nPicker = null;
    Button button1 = null;
    Button button2 = null;
    int anzahlSpieler = 2;
    LinearLayout unteresLayout = null;
    /**
     * Kept in step with the children of unteresLayout: each field is added to or removed from
     * both, at the same end, so index k here is child k there.
     */
    ArrayList<EditText> spielerNamen = null;
    SecondActivity secondActivity = null;
    ZwischenSpeicher zwischenSpeicher = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        zwischenSpeicher = new ZwischenSpeicher();

        spielerNamen  = new ArrayList<EditText>();

        unteresLayout = findViewById(R.id.unteresLayout);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);

        nPicker = findViewById(R.id.numberPicker);
        nPicker.setMaxValue(20);
        nPicker.setMinValue(2);

        // Only updates the prompt and stores the new count; erstelleNamen reads it later.
        nPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                TextView textView = findViewById(R.id.textView2);
                textView.setText("Geben Sie " + newVal + " Namen ein");
                anzahlSpieler = newVal;
            }
        });
    }

    public void erstelleNamen(View v) {

        // Snapshot of the picker value. Example: with five fields shown and three chosen, the
        // first branch removes the last two. With six chosen instead, the second adds one with
        // hint "6. Spielername". With no fields yet, the third creates all of them.
        aktuellerWert_anzahlSpieler = anzahlSpieler;
            // Entferne Felder falls zu viele sind
            if (aktuellerWert_anzahlSpieler < unteresLayout.getChildCount()) {

                // differenz is fixed at loop start, so the shrinking child count does not change
                // the number of removals.
                for (zaehler = 0, differenz = unteresLayout.getChildCount() - aktuellerWert_anzahlSpieler; zaehler < differenz; zaehler++) {
                   spielerNamen.remove(spielerNamen.size()-1);
                   unteresLayout.removeViewAt(unteresLayout.getChildCount() - 1);
                }
            }

            // Füge neue Felder hinzu falls zu wenige sind
            if (aktuellerWert_anzahlSpieler > unteresLayout.getChildCount() && unteresLayout.getChildCount() > 0) {

                // Needs at least one existing field; the empty case falls through to the loop
                // below. After the shrink step the count equals the target, so at most one of the
                // first two branches changes anything.
                for (differenz = aktuellerWert_anzahlSpieler - unteresLayout.getChildCount(), zaehler = 0; zaehler < differenz; zaehler++) {
                    EditText et = createEditText();
                    spielerNamen.add(et);
                    unteresLayout.addView(et);
                    et.setHint((spielerNamen.indexOf(et) + 1) + ". Spielername");
                }
            }

        // Erstelle alle neuen Felder
        if (unteresLayout.getChildCount() == 0) {

            for (zaehler = 0; zaehler < aktuellerWert_anzahlSpieler; zaehler++) {
                EditText et = createEditText();
                spielerNamen.add(et);
                unteresLayout.addView(et);
                et.setHint((spielerNamen.indexOf(et) + 1) + ". Spielername");
            }
        }

        button2.setVisibility(Button.VISIBLE);
        }

    private EditText createEditText() {

        // Each new field is black text on a transparent background and takes a capitalized person
        // name.
        EditText et = new EditText(getBaseContext());
        et.setTextColor(Color.BLACK);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        et.setBackgroundColor(Color.TRANSPARENT);
        return et;
    }

    /**
     * Lets go of the stored name fields, and with them this screen, once it is closed or rebuilt.
     * While a table is open, this screen waits beneath it and is neither closed nor rebuilt.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() || isChangingConfigurations()) {
            zwischenSpeicher.setSpielerNamen(null);
        }
    }

    public void erstelleTabelle(View v) {

        zwischenSpeicher.setSpielerNamen(spielerNamen);
        nichtAlleNamenAngegeben = false;

        // Stops at the first blank field, so at most one toast appears; names of only whitespace
        // count as blank. The list is already in the holder even when this check fails.
        for (index = 0; index < spielerNamen.size(); index++) {
            if(isEmpty(spielerNamen.get(index))) {
                Toast.makeText(getApplicationContext(), "Geben Sie alle Namen ein", Toast.LENGTH_LONG).show();
                nichtAlleNamenAngegeben = true;
                break;
            }
        }

        if(!nichtAlleNamenAngegeben) {

            zwischenSpeicher.setSpielerNamen(spielerNamen);

            Intent intent = new Intent(v.getContext(), SecondActivity.class);
            startActivity(intent);
        }
    }

    private boolean isEmpty(EditText myeditText) {

        return myeditText.getText().toString().trim().length() == 0;
    }

    /**
     * Player count as of the last erstelleNamen call, not the picker's current value.
     */
    public int getAktuellerWert_anzahlSpieler() {
        return aktuellerWert_anzahlSpieler;
    }

    public ArrayList<EditText> getSpielerNamen() { return spielerNamen; }
}
