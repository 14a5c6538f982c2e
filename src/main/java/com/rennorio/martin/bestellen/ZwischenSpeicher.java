/*
 * Shares the player-name fields between screens through one static list, so all instances see
 * whatever MainActivity last stored.
 */
package com.rennorio.martin.bestellen;

import android.widget.EditText;

import java.io.Serializable;
import java.util.ArrayList;

public class ZwischenSpeicher implements Serializable {

    public static ArrayList<EditText> spielerNamen;

    public void setSpielerNamen(ArrayList<EditText> sn) {
        spielerNamen = sn;
    }

    public ArrayList<EditText> getSpielerNamen() { return spielerNamen; }

    public int testReturn() {
        return 123;
    }
}
