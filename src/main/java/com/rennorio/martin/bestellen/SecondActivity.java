/*
 * Builds a score table for the players whose name fields were stored in ZwischenSpeicher, with
 * room for 30 rounds. onCreate adds a header row of names, 30 empty TableRows, the first filled
 * round, and a bottom row of per-player totals; each later call to naechsteReihe fills the next
 * empty row. Every player gets three cells per round: Bestellt and Bekommen inputs and a points
 * cell. The cells find each other through numeric view IDs built from round, player and cell part.
 * Whenever either input changes, its watcher recomputes that round's points with berechnePunktzahl
 * and rewrites the player's total over all rounds so far.
 */
package com.rennorio.martin.bestellen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SecondActivity extends Activity {

    TextView kontrolle;
    HorizontalScrollView scrollViewHor;
    TableRow tableRowNamen = null;
    MainActivity mainActivity = null;
    ArrayList<EditText> spielerNamen = null;
    ZwischenSpeicher zwischenSpeicher = null;
    /**
     * Number of rows created up front, and the round limit that naechsteReihe enforces.
     */
    int anzahlTableRow = 30;
    ArrayList<TableRow> tabellenReihen;
    TableRow rL;
    ArrayList<Integer> punktZahlen;
    /**
     * Count of filled rounds. It is also the 1-based number of the newest round, since
     * erstelleNaechsteReihe increments it before building IDs.
     */
    public int runde;
    public static int wieVieleReihen1 = 0;
    public static int wieVieleReihen2 = 0;
    public View viewEditText1;
    public View viewEditText2;
    TextView tvRunde2;
    TableLayout tabellenLayout;
    public int pressedKey;
    TableLayout testTabellenLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These give the fields a view with an id before any key has been pressed in a cell.
        viewEditText1 = new EditText(this);
        viewEditText2 = new EditText(this);
        viewEditText1.setId(Integer.parseInt("190190190"));
        viewEditText2.setId(Integer.parseInt("190190290"));
        runde  = 0;
        punktZahlen = new ArrayList<Integer>();
        zwischenSpeicher = new ZwischenSpeicher();
        // Read from the static holder, so MainActivity must have stored a non-null list before
        // this screen starts; each name comes from the EditText's current text.
        spielerNamen = zwischenSpeicher.getSpielerNamen();

        TableLayout tabellenLayout = findViewById(R.id.tabellenLayout);
        kontrolle = findViewById(R.id.kontrolle);

        TableRow gesamtPunktzahlReihe = findViewById(R.id.gesamtPunktzahlReihe);

        scrollViewHor = findViewById(R.id.horizontalScrollView);

        tableRowNamen = findViewById(R.id.tableRowNamen);

        tabellenReihen = new ArrayList<TableRow>();

        erstelleErsteReiheNamen();

        // Erstelle alle Tabellenreihen
        for(int i = 0; i < anzahlTableRow; i++) {

            // Rows start empty and sit at indexes 0 to 29 in tabellenReihen; erstelleNaechsteReihe
            // fills them in that order.
            TableRow tempTableRow = new TableRow(this);
            tempTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tempTableRow.setId(i);
            tabellenReihen.add(tempTableRow);

            tabellenLayout.addView(tempTableRow);

        }

            // Fills round 1 at once, going through the same limit check as later rounds.
            naechsteReihe(new View(this));


        // Jede SpielerNamen-Zelle überspannt 3 Spalten
        for(int f = 0; f < spielerNamen.size(); f++)
        {
            // Child 0 is the Runde header cell, so player f sits at f + 1. Spanning three columns
            // places each name over that player's Bestellt, Bekommen and points cells.
            TextView tv = (TextView) tableRowNamen.getChildAt(f + 1);

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT);
            params.span = 3;
            tv.setLayoutParams(params);
        }

        // Erstelle Summe Leiste

        TextView tvP = new TextView(this);
        tvP.setEms(6);
        tvP.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tvP.setText("Summe:");
        tvP.setGravity(Gravity.CENTER_HORIZONTAL);

        gesamtPunktzahlReihe.addView(tvP);

        // Erstelle mittlere Summenanzeiger
        int anzahlGesamtZellen = spielerNamen.size() * 3;

        for(int g = 1; g <= anzahlGesamtZellen; g++) {
            TextView tv = new TextView(this);
            tv.setEms(3);
            tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            // The ID "222" + g/3 goes to every cell whose g/3 lies in 1 to 20. With two players g
            // runs 1 to 6: g = 1 and 2 get no ID, g = 3, 4 and 5 all get 2221, and g = 6 gets
            // 2222. The watchers write player p's total to the ID "222" + p.
            if (g / 3 == 1 || g / 3 == 2 || g / 3 == 3 || g / 3 == 4 || g / 3 == 5 || g / 3 == 6
                    || g / 3 == 7 || g / 3 == 8 || g / 3 == 9 || g / 3 == 10 || g / 3 == 11 || g / 3 == 12 ||
                    g / 3 == 13 || g / 3 == 14 || g / 3 == 15 || g / 3 == 16 || g / 3 == 17 || g / 3 == 18 || g / 3 == 19 || g / 3 == 20) {
                tv.setId(Integer.parseInt("222" + Integer.toString(g / 3)));
            }
            gesamtPunktzahlReihe.addView(tv);
        }
    }

    /**
     * Adds the header row: a Runde cell, then one cell per player showing the text of that
     * player's name field. All these cells share one LayoutParams object with 1-pixel side
     * margins.
     */
    public void erstelleErsteReiheNamen() {
        TableRow.LayoutParams parameterRechts2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        parameterRechts2.setMargins(1, 0, 1, 0);

        tvRunde2 = new TextView(this);
        tvRunde2.setText("Runde");
        tvRunde2.setEms(4);
        tvRunde2.setGravity(Gravity.CENTER_HORIZONTAL);
        tvRunde2.setTextAppearance(this, android.R.style.TextAppearance_Large);
        tvRunde2.setBackgroundColor(Color.parseColor("#9EBFF4"));
        tvRunde2.setLayoutParams(parameterRechts2);

        tableRowNamen.addView(tvRunde2);

        // Erstelle ersten Spieler-Reihe
        for(int i = 0; i < spielerNamen.size(); i++) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
            tv.setText(spielerNamen.get(i).getText().toString());
            tv.setBackgroundColor(Color.parseColor("#9ebff4"));

            tv.setLayoutParams(parameterRechts2);

            tableRowNamen.addView(tv);
        }
    }

    /**
     * Fills the row at index runde with a round label and three cells per player, then advances
     * runde. It relies on naechsteReihe to keep runde below 30, since tabellenReihen only holds
     * that many rows.
     */
    public void erstelleNaechsteReihe(View v) {

        TableRow.LayoutParams parameter = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        parameter.setMargins(1, 0, 1, 1);

        TableRow.LayoutParams parameterRechts = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        parameterRechts.setMargins(0, 0, 1, 0);

            // hole die nächste TableRow
            TableRow tempTableRow = tabellenReihen.get(runde);
            tempTableRow.setLayoutParams(parameter);
            // Incremented before the label and any ID are built, so the first round shows 1 and
            // its cells carry round number 1.
            runde++;

            // Erstelle Rundennummerierung Links
            TextView tvRunde = new TextView(this);
            tvRunde.setGravity(Gravity.CENTER);
            tvRunde.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            tvRunde.setBackgroundColor(Color.parseColor("#DBF2FC"));
            tvRunde.setLayoutParams(parameterRechts);
            tvRunde.setText(Integer.toString(runde));

            tempTableRow.addView(tvRunde);

            // Erstelle alle Zellen Bestellt / Bekommen / Punkte
            for (int i = 0; i < spielerNamen.size(); i++) {

                // BestellenFeld einfügen

                int viewTeilID = 1;
                final EditText bestellt = new EditText(this);
                bestellt.setInputType(InputType.TYPE_CLASS_NUMBER);
                bestellt.setGravity(Gravity.CENTER_HORIZONTAL);
                bestellt.setEms(3);
                bestellt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                bestellt.setBackgroundColor(Color.parseColor("#DBF2FC"));
                bestellt.setHint(Html.fromHtml("<small><small><small>Bestellt</small></small></small>"));
                bestellt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
                bestellt.setMinHeight(65);
                bestellt.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);


                tempTableRow.addView(bestellt);

                // The ID is the round, "90", the 1-based player number, "90", then the cell part.
                // Example: round 3, player 2 gives 3902901 here, 3902902 for Bekommen and 3902903
                // for the points cell. Splitting 3902901 at "90" yields 3, 2 and 1, which the
                // watchers use to reach the sibling cells.
                bestellt.setId(Integer.parseInt(Integer.toString(runde) + "90" + Integer.toString(i + 1) + "90" + Integer.toString(viewTeilID)));

                // Setzt "Bestellt" als Text in die EditText-Zelle
                bestellt.setText(Html.fromHtml("<small><small><small>Bestellt</small></small></small>"));

                bestellt.setSelectAllOnFocus(true);

                // Macht den Text grau wie den Hint
                bestellt.setTextColor(bestellt.getCurrentHintTextColor());
                // On focus, if the text still holds the grey placeholder (it contains "B"), a new
                // thread injects one delete key through Instrumentation. Select-all-on-focus is
                // set, so the placeholder is selected when focus arrives and that key clears it.
                // Any other focus change, including losing focus, turns select-all off for this
                // cell.
                bestellt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && ((EditText) v).getText().toString().contains("B")) {
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Instrumentation inst = new Instrumentation();
                                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                                        Thread.sleep(0L);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            });
                            thread.start();

                        } else {
                            ((EditText) v).setSelectAllOnFocus(false);
                        }
                    }
                });

                bestellt.setOnKeyListener(new View.OnKeyListener()

                {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Records which cell is being typed into. onTextChanged finds its cells
                        // from the watcher's own view, as a soft keyboard sends no keys. Returning
                        // false lets the key still reach the EditText.
                        viewEditText1 = v;
                        pressedKey = keyCode;
                        return false;
                    }
                });

                bestellt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Any exception is swallowed. Nothing is updated while either input is not
                        // a plain integer, as with the placeholder or an empty field, so points
                        // appear only once both cells hold numbers.
                        try {
                            int id1 = bestellt.getId();
                            String s1[] = Integer.toString(id1).split("90");
                            // Part 1 plus 2 gives the points cell, then minus 1 gives the Bekommen
                            // cell: 3902901 becomes 3902903 and 3902902.
                            s1[2] = Integer.toString(Integer.parseInt(s1[2]) + 2);
                            int pzZellenID = Integer.parseInt(s1[0] + "90" + s1[1] + "90" + s1[2]);
                            s1[2] = Integer.toString(Integer.parseInt(s1[2]) - 1);
                            int id2 = Integer.parseInt(s1[0] + "90" + s1[1] + "90" + s1[2]);

                            // When the field reads exactly "00", a new thread injects two delete
                            // keys 20 ms apart.
                            if (((EditText) findViewById(id1)).getText().toString().equals("00") && ((EditText) findViewById(id1)).getText().toString().trim().length() == 2) {

                                Thread thread = new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                                            Thread.sleep(20L);
                                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                                            Thread.sleep(20L);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                });
                                thread.start();

                            }

                            // Both cells are read by ID rather than from s, so either one may be
                            // the cell being edited. Example: Bestellt 3 and Bekommen 5 write 10
                            // to the points cell.
                            int tempPZ = berechnePunktzahl(Integer.parseInt(((EditText) findViewById(id1)).getText().toString()), Integer.parseInt(((EditText) findViewById(id2)).getText().toString()));

                            ((TextView) findViewById(pzZellenID)).setText(Integer.toString(tempPZ));

                            // Berechnet Summe der Mittleren Zellen PunktZahlen

                            int summe = 0;

                            // Adds this player's points cells for rounds 1 to runde, the rounds
                            // created so far, and writes the sum to ID "222" + player. Rounds
                            // still showing their initial 0 add nothing.
                            for (int c = 0; c < runde; c++) {
                                int tempoID = Integer.parseInt((c + 1) + "90" + s1[1] + "903");
                                summe += Integer.parseInt(((TextView) findViewById(tempoID)).getText().toString());
                            }
                            ((TextView) findViewById(Integer.parseInt("222" + s1[1]))).setText(Integer.toString(summe));

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                scrollViewHor.scrollTo(1, 1);

                // BekommenFeld einfügen

                viewTeilID = 2;
                final EditText bekommen = new EditText(this);
                bekommen.setInputType(InputType.TYPE_CLASS_NUMBER);
                bekommen.setGravity(Gravity.CENTER_HORIZONTAL);
                bekommen.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                bekommen.setEms(3);
                bekommen.setBackgroundColor(Color.parseColor("#DBF2FC"));
                bekommen.setHint(Html.fromHtml("<small><small><small>Bekomm.</small></small></small>"));
                bekommen.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
                bekommen.setMinHeight(65);
                bekommen.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);


                tempTableRow.addView(bekommen);

                bekommen.setId(Integer.parseInt(Integer.toString(runde) + "90" + Integer.toString(i + 1) + "90" + Integer.toString(viewTeilID)));

                // Setzt "Bekomm." als Text in die EditText-Zelle
                bekommen.setText(Html.fromHtml("<small><small><small>Bekomm.</small></small></small>"));

                bekommen.setSelectAllOnFocus(true);

                // Macht den Text grau wie den Hint
                bekommen.setTextColor(bekommen.getCurrentHintTextColor());
                // Same placeholder clearing as the Bestellt cell, for the "Bekomm." text.
                bekommen.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && ((EditText) v).getText().toString().contains("B")) {
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        Instrumentation inst = new Instrumentation();
                                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                                        Thread.sleep(0L);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            });
                            thread.start();

                        } else {
                            ((EditText) v).setSelectAllOnFocus(false);
                        }
                    }
                });

                // Remembers the last Bekommen cell that got a key event, without consuming the
                // key.
                bekommen.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        viewEditText2 = v;
                        return false;
                    }
                });

                bekommen.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int id2 = bekommen.getId();

                            String s1[] = Integer.toString(id2).split("90");
                            // Part 2 plus 1 gives the points cell, then minus 2 gives the Bestellt
                            // cell: 3902902 becomes 3902903 and 3902901. The rest mirrors the
                            // Bestellt watcher, passing Bestellt first to berechnePunktzahl.
                            s1[2] = Integer.toString(Integer.parseInt(s1[2]) + 1);
                            int pzZellenID = Integer.parseInt(s1[0] + "90" + s1[1] + "90" + s1[2]);

                            s1[2] = Integer.toString(Integer.parseInt(s1[2]) - 2);
                            int id1 = Integer.parseInt(s1[0] + "90" + s1[1] + "90" + s1[2]);

                            if (((EditText) findViewById(id2)).getText().toString().equals("00") && ((EditText) findViewById(id2)).getText().toString().trim().length() == 2) {

                                Thread thread = new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Instrumentation inst = new Instrumentation();
                                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                                            Thread.sleep(20L);
                                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                                            Thread.sleep(20L);

                                        } catch (InterruptedException e) {
                                        }
                                    }
                                });
                                thread.start();
                            }

                            int tempPZ = berechnePunktzahl(Integer.parseInt(((EditText) findViewById(id1)).getText().toString()), Integer.parseInt(((EditText) findViewById(id2)).getText().toString()));

                            ((TextView) findViewById(pzZellenID)).setText(Integer.toString(tempPZ));

                            // Berechnet Summe der Mittleren Zellen PunktZahlen

                            int summe = 0;

                            for (int c = 0; c < runde; c++) {
                                int tempoID = Integer.parseInt((c + 1) + "90" + s1[1] + "903");
                                summe += Integer.parseInt(((TextView) findViewById(tempoID)).getText().toString());
                            }
                            ((TextView) findViewById(Integer.parseInt("222" + s1[1]))).setText(Integer.toString(summe));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                scrollViewHor.scrollTo(1, 1);

                // PunkteFeld einfügen

                viewTeilID = 3;
                TextView punkte = new TextView(this);
                // Starts at 0 so the total loop can parse every created round before any input is
                // made.
                punkte.setText(Integer.toString(0));
                punkte.setGravity(Gravity.CENTER);
                punkte.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                punkte.setBackgroundColor(Color.parseColor("#DBF2FC"));
                punkte.setLayoutParams(parameterRechts);
                punkte.setMinEms(3);
                tempTableRow.addView(punkte);

                // Part 3 of the ID scheme, which both watchers and the total loop look up.
                punkte.setId(Integer.parseInt(Integer.toString(runde) + "90" + Integer.toString(i + 1) + "90" + Integer.toString(viewTeilID)));
            }
    }

    /**
     * Creates a row while runde is below 30, otherwise only shows a toast naming the limit.
     * onCreate also calls it directly with a throwaway View.
     */
    public void naechsteReihe(View v) {

        if (runde < anzahlTableRow) {

            erstelleNaechsteReihe(v);


        } else {
            Toast.makeText(getApplicationContext(), "Maximal " + anzahlTableRow + " Runden moeglich", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Bestellt 0 and Bekommen 0 gives 50; Bestellt 0 and Bekommen at least 1 gives -50. Otherwise
     * the score is the smaller of the two values minus their distance, times ten. Bestellt 3 and
     * Bekommen 3 gives 30, Bestellt 3 and Bekommen 5 gives (3 - 2) * 10 = 10, and Bestellt 4 and
     * Bekommen 2 gives (2 - 2) * 10 = 0.
     */
    public int berechnePunktzahl(int bestellt, int bekommen) {
        int punkte = 0;

        if (bestellt == 0 && bekommen >= 1) {
            punkte = -50;
        }
        else if (bestellt == 0 && bekommen == 0) {
            punkte = 50;
        }else if(bekommen >= bestellt) {
            punkte = (bestellt - Math.abs(bekommen - bestellt))*10;
        } else {
            punkte = (bekommen - Math.abs(bekommen - bestellt))*10;
        }
        return punkte;
    }

    /**
     * Back is consumed (returns true) and opens a dialog; only "Ja" finishes the activity, and
     * "Nein" leaves the table open. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackPressed = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            new AlertDialog.Builder(this)
                    .setTitle("Tabelle schließen?")
                    .setMessage("Möchten Sie die Tabelle schließen?")
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    })
                    .setNegativeButton("Nein", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Do nothing.
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
            isBackPressed = true;
        }
        else {
            isBackPressed = super.onKeyDown(keyCode, event);
        }
        return isBackPressed;
    }
}
