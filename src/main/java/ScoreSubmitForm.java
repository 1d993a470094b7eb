/*
 * Collects a name and email, copies them into static fields on Tennis_N240_320 and keeps the score
 * as one delimited string in record 1 of the record store "_Tennis". configure sets the score and
 * the mode before OK is pressed. Without results, OK saves and returns to the menu; with results
 * it also sends the score by HTTP GET on a new thread. loadRecord reads the saved string into the
 * static pendingData and writes a default record into an empty store, which is what lets saveScore
 * overwrite record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// 
// ScoreSubmitForm.java - The public ScoreSubmitForm class that handles score submission UI and persistence
//

public final class ScoreSubmitForm extends Form implements CommandListener {

    /**
     * Command types 1 and 3 are Command.SCREEN and Command.CANCEL; the fields take any text up to
     * 15 and 30 characters and start from the last saved name and email.
     */
    public ScoreSubmitForm(Tennis_N240_320 midlet) {
        super("Submit Your Score");
        this.midlet = midlet;
        okCommand = new Command("OK", 1, 1);
        cancelCommand = new Command("Cancel", 3, 1);
        nameField = new TextField("Your name:", "", 15, 0);
        emailField = new TextField("Email:", "", 30, 0);
        nameField.setString(Tennis_N240_320.playerName);
        emailField.setString(Tennis_N240_320.email);
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        setCommandListener(this);
    }

    final void configure(boolean showResults, int score) {
        showingResults = showResults;
        this.score = score;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // An empty field shows an error alert for 3 seconds and leaves the form in place to be
            // corrected.
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0) {
                Alert error = new Alert("ERROR");
                error.setString("Name and email can not be null");
                error.setType(AlertType.ERROR);
                error.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(error);
                return;
            }
            Tennis_N240_320.playerName = nameField.getString();
            Tennis_N240_320.email = emailField.getString();
            if (!showingResults) {
                saveScore();
                midlet.returnToMenu();
                Display.getDisplay(midlet).setCurrent(midlet.menuScreen);
                return;
            }
            Tennis_N240_320.playerName = nameField.getString();
            Tennis_N240_320.email = emailField.getString();
            // The entry is echoed on the form and the request runs on its own thread so
            // commandAction returns without waiting on the connection.
            append(new StringBuffer().append("Name:").append(Tennis_N240_320.playerName).append("\nEmail: ").append(Tennis_N240_320.email).append("\nContrystr: ").append(Tennis_N240_320.country).append("\nScore: ").append(score).append("\n").toString());
            new Thread() {
                public void run() {
                    submitOnline();
                }
            }.start();
        } else if (c == cancelCommand) {
            midlet.returnToMenu();
            Display.getDisplay(midlet).setCurrent(midlet.menuScreen);
        }
    }

    public final void saveScore() {
        // Layout is score%name&email$country+, so score 120 with name N, email E and country C
        // gives 120%N&E$C+; writeUTF adds the two-byte length that readUTF in loadRecord expects.
        pendingData = new StringBuffer().append(score).append("%").append(Tennis_N240_320.playerName).append("&").append(Tennis_N240_320.email).append("$").append(Tennis_N240_320.country).append("+").toString();
        System.out.println(pendingData);
        try {
            byte recordData[];
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);
                dout.writeUTF(pendingData);
                recordData = bout.toByteArray();
                dout.close();
            }
            catch (IOException ioe) {
                // Turning the stream error into RecordStoreException lets one catch handle both
                // failures.
                throw new RecordStoreException();
            }
            scoreStore = RecordStore.openRecordStore("_Tennis", true);
            // setRecord needs record 1 to exist; loadRecord creates it on a first run.
            scoreStore.setRecord(1, recordData, 0, recordData.length);
            closeStore();
        }
        catch (RecordStoreException e) {
            System.out.println("xxxxxxxxx");
        }
    }

    private void submitOnline() {
        append("Please wait while retrieving online scores...");
        try {
            // Spaces in the name become underscores, other fields go in as typed; getResponseCode
            // forces the request out and the reply body is not read.
            connection = (HttpConnection)Connector.open(new StringBuffer().append("http://www.scores.example/backend/scoresubmission.asp?game=Tennis&name=").append(Tennis_N240_320.playerName.replace(' ', '_')).append("&score=").append(score).append("&series=").append("N240_320").append("&email=").append(Tennis_N240_320.email).append("&country=").append(Tennis_N240_320.country).toString());
            connection.getResponseCode();
            // On success every item is removed and OK is dropped before returning to the menu.
            while (size() > 0)
                delete(size() - 1);
            removeCommand(okCommand);
            midlet.returnToMenu();
            Display.getDisplay(midlet).setCurrent(midlet.menuScreen);
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure the form is emptied so only the failure note shows.
            for (; size() >= 1; delete(size() - 1));
            append("Connection Failed\n");
        }
        finally {
            try {
                if (connection != null)
                    connection.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The score is saved locally whether or not submission succeeded.
        saveScore();
    }

    /**
     * Expects scoreStore already open; the first record added to an empty store gets ID 1, the one
     * saveScore overwrites. The default is score 0 with empty name, email and country.
     */
    private static void createEmptyRecord() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            byte recordData[];
            try {
                pendingData = "0%&$+";
                dout.writeUTF(pendingData);
                recordData = bout.toByteArray();
                dout.close();
            }
            catch (IOException ioe) {
                System.out.println(ioe);
                throw new RecordStoreException();
            }
            scoreStore.addRecord(recordData, 0, recordData.length);
        }
        catch (RecordStoreException rse) {
            closeStore();
            System.out.println(rse);
        }
    }

    public static void loadRecord() {
        try {
            scoreStore = RecordStore.openRecordStore("_Tennis", true);
            if (scoreStore.getNumRecords() == 0)
                createEmptyRecord();
            else {
                byte recordData[];
                // Only record 1 is read; an empty stored string falls back to the same default as
                // a new store.
                if ((recordData = scoreStore.getRecord(1)) != null) {
                    try {
                        ByteArrayInputStream bin = new ByteArrayInputStream(recordData);
                        DataInputStream din = new DataInputStream(bin);
                        pendingData = din.readUTF();
                        din.close();
                        if (pendingData.equals(""))
                            pendingData = "0%&$+";
                    }
                    catch (IOException ioe) { }
                }
            }
        }
        catch (RecordStoreException e) {
            System.out.println(e);
        }
        // Placed after the try so the store is closed even when a RecordStoreException was caught.
        closeStore();
    }

    private static void closeStore() {
        if (scoreStore != null) {
            try {
                scoreStore.closeRecordStore();
            }
            catch (RecordStoreException e) { }
            // Clearing the reference makes repeated calls do nothing.
            scoreStore = null;
        }
    }

    Tennis_N240_320 midlet;

    boolean showingResults;

    int score;

    HttpConnection connection;

    /**
     * Open only between openRecordStore and closeStore.
     */
    static RecordStore scoreStore;

    /**
     * Last record string written or read, shared by all instances.
     */
    public static String pendingData;

    TextField nameField;

    TextField emailField;

    Command cancelCommand;

    Command okCommand;
}
