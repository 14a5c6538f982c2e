/*
 * Drives the whole app through Robolectric the way a user would, with every interaction going
 * through the real views. Helpers launch the player screen from the package's launch intent, pick
 * a player count, fill the name fields and follow the started intent into the score table. Typing
 * goes through key events dispatched to the activity, or through an InputConnection for
 * soft-keyboard input. Score cells are found by ids built from round, player and part. Each test
 * builds its own activities, and toast and dialog state is read back through Robolectric shadows.
 */
package com.rennorio.martin.bestellen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A test for each thing the app does, then the rules it rests on, all driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class BestellenTest {

    /**
     * Resolves the activity from the package's launch intent rather than naming it, so the cast
     * also checks that the launcher entry is MainActivity; setup() runs it through create, start,
     * resume and visible.
     */
    private MainActivity start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rennorio.martin.bestellen");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /**
     * Sends a down and an up event through the activity, so the focused view receives the key and
     * the back key reaches the activity's own handling.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Once the screen is laid out, focus selects the whole text, DEL clears it, the digits follow. */
    private static void typeNumber(Activity activity, EditText field, int number) {
        // Runs pending main-looper work first, so layout and focus changes that were posted have
        // settled before the field is focused.
        shadowOf(Looper.getMainLooper()).idle();
        field.requestFocus();
        press(activity, KeyEvent.KEYCODE_DEL);
        for (char c : Integer.toString(number).toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so 30 gives KEYCODE_3 then KEYCODE_0; number
            // must not be negative, since '-' minus '0' is no digit key.
            press(activity, KeyEvent.KEYCODE_0 + (c - '0'));
        }
    }

    /** A soft keyboard edits the text through an InputConnection and sends no key events. */
    private static void softType(EditText field, int number) {
        field.requestFocus();
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        // Selecting everything first lets commitText replace the old value instead of appending;
        // cursor position 1 puts the caret after the new text.
        input.setSelection(0, field.length());
        input.commitText(Integer.toString(number), 1);
    }

    private static void choosePlayers(MainActivity main, int count) {
        NumberPicker picker = main.findViewById(R.id.numberPicker);
        // Takes the picker's first child as its text field; the DONE action then ends the edit so
        // the typed count is taken up, as choosingTheNumberOfPlayers shows.
        EditText input = (EditText) picker.getChildAt(0);
        typeNumber(main, input, count);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static LinearLayout nameFields(MainActivity main) {
        // button1 builds one name field per chosen player inside unteresLayout, so the container
        // is returned only after the click.
        main.findViewById(R.id.button1).performClick();
        return main.findViewById(R.id.unteresLayout);
    }

    private static EditText field(LinearLayout fields, int index) {
        return (EditText) fields.getChildAt(index);
    }

    private SecondActivity openTable(String... names) throws Exception {
        MainActivity main = start();
        choosePlayers(main, names.length);
        LinearLayout fields = nameFields(main);
        for (int i = 0; i < names.length; i++) {
            field(fields, i).setText(names[i]);
        }
        main.findViewById(R.id.button2).performClick();
        // button2 only starts SecondActivity, so the test rebuilds it from the captured intent,
        // which carries whatever the player screen put into it.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SecondActivity.class, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(TableRow row, int index) {
        return ((TextView) row.getChildAt(index)).getText().toString();
    }

    // Cell ids: round + "90" + player + "90" + part (1 ordered, 2 received, 3 points); sums 222 + player.
    private static void score(SecondActivity table, int round, int player, int ordered, int received) {
        // Round 1, player 2, ordered builds "1"+"90"+"2"+"901", which is id 1902901; that player's
        // sum cell is 2222.
        typeNumber(table, table.findViewById(Integer.parseInt(round + "90" + player + "901")), ordered);
        typeNumber(table, table.findViewById(Integer.parseInt(round + "90" + player + "902")), received);
    }

    @Test
    public void startOpensThePlayerScreen() throws Exception {
        MainActivity main = start();
        NumberPicker picker = main.findViewById(R.id.numberPicker);
        assertEquals(2, picker.getMinValue());
        assertEquals(20, picker.getMaxValue());
        // The label follows the picker's starting value of 2, and the open-table button stays
        // hidden until name fields exist.
        assertEquals("Geben Sie 2 Namen ein", text(main, R.id.textView2));
        assertEquals(View.GONE, main.findViewById(R.id.button2).getVisibility());
    }

    @Test
    public void choosingTheNumberOfPlayers() throws Exception {
        MainActivity main = start();
        choosePlayers(main, 5);
        assertEquals("Geben Sie 5 Namen ein", text(main, R.id.textView2));
        assertEquals(5, nameFields(main).getChildCount());
    }

    @Test
    public void makingTheNameFields() throws Exception {
        MainActivity main = start();
        LinearLayout fields = nameFields(main);
        assertEquals(2, fields.getChildCount());
        assertEquals("1. Spielername", field(fields, 0).getHint().toString());
        assertEquals("2. Spielername", field(fields, 1).getHint().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button2).getVisibility());
    }

    @Test
    public void resizingTheNameFieldsKeepsTheNamesTyped() throws Exception {
        MainActivity main = start();
        LinearLayout fields = nameFields(main);
        field(fields, 0).setText("Anna");
        field(fields, 1).setText("Bert");
        // Growing from 2 to 4 keeps the typed names and adds hinted fields; shrinking to 3 then
        // drops only the last one.
        choosePlayers(main, 4);
        main.findViewById(R.id.button1).performClick();
        assertEquals(4, fields.getChildCount());
        assertEquals("Bert", field(fields, 1).getText().toString());
        assertEquals("3. Spielername", field(fields, 2).getHint().toString());
        assertEquals("4. Spielername", field(fields, 3).getHint().toString());

        choosePlayers(main, 3);
        main.findViewById(R.id.button1).performClick();
        assertEquals(3, fields.getChildCount());
        assertEquals("Anna", field(fields, 0).getText().toString());
        assertEquals("3. Spielername", field(fields, 2).getHint().toString());
    }

    @Test
    public void closingThePlayerScreenLetsGoOfItsNameFields() throws Exception {
        // button2 stores the name fields before it checks the names.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Built from MainActivity directly to keep the controller, so both recreation and back
        // followed by destroy can be driven; after each, a fresh ZwischenSpeicher is asked for the
        // stored names.
        nameFields(controller.get());
        controller.get().findViewById(R.id.button2).performClick();
        controller.recreate();
        assertNull(new ZwischenSpeicher().getSpielerNamen());

        nameFields(controller.get());
        controller.get().findViewById(R.id.button2).performClick();
        press(controller.get(), KeyEvent.KEYCODE_BACK);
        controller.pause().stop().destroy();
        assertNull(new ZwischenSpeicher().getSpielerNamen());
    }

    @Test
    public void openingTheTableNeedsEveryName() throws Exception {
        MainActivity main = start();
        LinearLayout fields = nameFields(main);
        field(fields, 0).setText("Anna");
        main.findViewById(R.id.button2).performClick();
        assertEquals("Geben Sie alle Namen ein", ShadowToast.getTextOfLatestToast());
        // A missing name gives a toast and starts nothing; a name of only spaces counts as missing
        // too.
        assertNull(shadowOf(main).getNextStartedActivity());

        field(fields, 1).setText("   ");
        ShadowToast.reset();
        main.findViewById(R.id.button2).performClick();
        assertEquals("Geben Sie alle Namen ein", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        field(fields, 1).setText("Bert");
        main.findViewById(R.id.button2).performClick();
        assertEquals(SecondActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTableShowsNamesSumsAndTheFirstRound() throws Exception {
        SecondActivity table = openTable("Anna", "Bert");
        TableRow names = table.findViewById(R.id.tableRowNamen);
        assertEquals("Runde", text(names, 0));
        assertEquals("Anna", text(names, 1));
        assertEquals("Bert", text(names, 2));
        // Each name cell spans its player's three score columns, so with two players the sum row
        // and each round row hold 1 + 2 × 3 = 7 cells.
        assertEquals(3, ((TableRow.LayoutParams) names.getChildAt(2).getLayoutParams()).span);
        TableRow sums = table.findViewById(R.id.gesamtPunktzahlReihe);
        assertEquals("Summe:", text(sums, 0));
        assertEquals(7, sums.getChildCount());

        TableLayout layout = table.findViewById(R.id.tabellenLayout);
        // Children 0 and 1 are the name and sum rows, so round n sits at index n + 1; indices 4 to
        // 6 are the second player's ordered, received and points cells.
        TableRow round = (TableRow) layout.getChildAt(2);
        assertEquals(7, round.getChildCount());
        assertEquals("1", text(round, 0));
        assertEquals("Bestellt", text(round, 4));
        assertEquals("Bekomm.", text(round, 5));
        assertEquals("0", text(round, 6));
    }

    @Test
    public void scoringARound() throws Exception {
        SecondActivity table = openTable("Anna", "Bert");
        score(table, 1, 1, 3, 3);
        // Ordered 3 and received 3 scores 30, and with one scored round the sum equals it.
        assertEquals("30", text(table, 1901903));
        assertEquals("30", text(table, 2221));
    }

    @Test
    public void scoringWithTheSoftKeyboardUpdatesTheEditedPlayer() throws Exception {
        SecondActivity table = openTable("Anna", "Bert");
        score(table, 1, 1, 3, 3);
        // Player 1 is first scored with key events, then player 2 only through the
        // InputConnection; 3 of 3 gives 30, and changing ordered to 4 gives 20 in both the points
        // cell and player 2's sum.
        softType(table.findViewById(1902901), 3);
        softType(table.findViewById(1902902), 3);
        assertEquals("30", text(table, 1902903));
        softType(table.findViewById(1902901), 4);
        assertEquals("20", text(table, 1902903));
        assertEquals("20", text(table, 2222));
    }

    @Test
    public void theSumAddsEveryRoundAndABlankRoundKeepsIt() throws Exception {
        SecondActivity table = openTable("Anna", "Bert");
        View newRound = table.findViewById(R.id.neueReihe);
        newRound.performClick();
        newRound.performClick();
        score(table, 1, 2, 3, 1);
        score(table, 3, 2, 0, 0);
        // Round 1 with 3 ordered and 1 received gives -10, the blank round 2 shows 0, round 3 with
        // 0 and 0 gives 50, so the sum is 40; player 1 was never scored and their sum stays empty.
        assertEquals("-10", text(table, 1902903));
        assertEquals("0", text(table, 2902903));
        assertEquals("50", text(table, 3902903));
        assertEquals("40", text(table, 2222));
        assertEquals("", text(table, 2221));
    }

    @Test
    public void addingRoundsUpToThirty() throws Exception {
        SecondActivity table = openTable("Anna", "Bert");
        TableLayout layout = table.findViewById(R.id.tabellenLayout);
        View newRound = table.findViewById(R.id.neueReihe);
        newRound.performClick();
        assertEquals("2", text((TableRow) layout.getChildAt(3), 0));
        // Round 2 is already added, so 28 more clicks reach round 30 at child index 31 without any
        // toast.
        for (int round = 3; round <= 30; round++) {
            newRound.performClick();
        }
        assertEquals("30", text((TableRow) layout.getChildAt(31), 0));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The 31st round is refused with a toast and the round counter stays at 30.
        newRound.performClick();
        assertEquals("Maximal 30 Runden moeglich", ShadowToast.getTextOfLatestToast());
        assertEquals(30, table.runde);
    }

    @Test
    public void theBackKeyAsksBeforeClosing() throws Exception {
        SecondActivity table = openTable("Anna", "Bert");
        press(table, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tabelle schließen?", shadowOf(dialog).getTitle().toString());
        assertEquals("Nein", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissing the dialog is posted to the main looper, so it is idled before checking
        // isShowing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(table.isFinishing());

        // A second back press opens a new dialog, which is fetched again before confirming.
        press(table, KeyEvent.KEYCODE_BACK);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ja", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(table.isFinishing());
    }

    @Test
    public void theScoreRule() throws Exception {
        SecondActivity table = openTable("Anna", "Bert");
        // Calls the rule directly: 0 of 0 gives 50, 0 ordered with 2 received gives -50, 3 ordered
        // with 5 received gives 10, and 4 ordered with 1 received gives -20.
        assertEquals(50, table.berechnePunktzahl(0, 0));
        assertEquals(-50, table.berechnePunktzahl(0, 2));
        assertEquals(10, table.berechnePunktzahl(3, 5));
        assertEquals(-20, table.berechnePunktzahl(4, 1));
    }
}
