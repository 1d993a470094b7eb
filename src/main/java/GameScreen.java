/*
 * Runs a menu-driven game front end on a full-screen canvas as a state machine keyed by the
 * integer screenState: paint draws the screen for the current state, and keyPressed moves between
 * states. Subclasses supply match drawing and the player, surface, match-up and matches-won
 * screens through the abstract methods. The constructor loads images and the intro player,
 * schedules a RepaintTask on a timer and enters the loading state. Each paint there counts
 * loadingProgress down until the intro appears, and FIRE on the intro opens the main menu. From
 * the menus the flow branches to instructions, score screens, country selection for score
 * submission, and play, where keys go to handleGameKey; every key release is forwarded to the
 * GameThread store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A concrete subclass must implement every abstract hook below. The state codes are plain ints
 * read by both keyPressed and paint, so a new screen needs a case in keyPressed for its keys and a
 * case in paint for its drawing.
 */
public abstract class GameScreen extends FullCanvas {
    
    /**
     * One lowercase letter per row of countries, so letters[i] labels countries[i]; both hold 26
     * entries.
     */
    private String[]letters;
    /**
     * countryIndex picks the letter row (0..25) and countryOption the entry inside that row; every
     * letter change resets countryOption to 0 so it cannot point past the end of a shorter row.
     */
    private int countryIndex, countryOption;
    /**
     * Rows are ordered by initial letter from a to z, and each row ends with "other", so even a
     * letter with no listed country offers one entry to select.
     */
    private String[][] countries;

    /**
     * Index 1 is rewritten by toggleSound to name the sound action on offer, so this array is not
     * constant.
     */
    private String[] pauseMenu = {
        "Continue",
        "Sound OFF",
        "Main Menu",
        "Exit"
    };
    /**
     * Index 2 is rewritten together with pauseMenu[1] by toggleSound; the positions here must
     * match the cases in handleMainSelection.
     */
    private String[] mainMenu = {
        "Start Game",
        "Instructions",
        "Sound OFF",
        "Global Scorecard",
        "About Examplesoft",
        "Exit"
    };
    

    /**
     * Counts down from 20 to 0 while in the loading state, one step per paint; drawLoading turns
     * it into the bar width and switches to the intro at 0.
     */
    protected int loadingProgress;

    /**
     * Current screen code read by paint and keyPressed; it becomes 8 (loading) at the end of the
     * constructor.
     */
    protected int screenState; 

    /**
     * Shared scroll position: the instructions use 0..2 as the page, and the online scores use
     * 0..5 as the first row shown; FIRE resets it to 0 when leaving either screen.
     */
    protected int pageIndex;

    private int pauseMenuIndex; 

    /**
     * Selected entries of the two menus, each kept in 0..length-1 by the wrap-around in keyPressed
     * and read by drawMenu and the selection handlers.
     */
    private int mainMenuIndex; 

    /**
     * Both images are set to null once their screen is left so they can be collected; the draw
     * code checks for null, which also covers a failed load in the constructor.
     */
    private Image loadingImage; 
    private Image introImage; 

    protected Image dimFont;
    protected Image selectedImage;
    protected Image titleFont;
    protected Image textFont;
    protected Image backIcon; 
    protected ScoreSubmitForm submitForm;
    protected GameThread store;
    protected Player music;
    protected Tennis_N240_320 midlet;
    protected TextPanel textBox;
    /**
     * Filled by the background thread started from the global score notice; drawOnlineScores shows
     * statusMessage instead while this is still null.
     */
    private String[] scores;
    private String statusMessage;

    /**
     * The repaint timer first fires 60 ms after scheduling and then every 60 ms; screenState is
     * set to 8 as the last step.
     */
    public GameScreen(Tennis_N240_320 app) {
        countryIndex = 0;
        countryOption = 0;
        letters = new String[]{"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
        countries = new String[][] {
            {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
            {"Denmark","other"},
            {"Ecuador","Egypt", "Estonia", "Ethiopia","other"},
            {"Finland","France","other"},
            {"Germany", "Ghana", "Greece", "other"},
            {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan","Jordan", "other"},
            {"Kazakhstan","Kenya","Kuwait", "other"},
            {"Latvia","Lebanon","Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius","Mexico", "Morocco", "other"},
            {"Namibia", "Nepal" ,"Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
            {"Oman", "other"},
            {"Pakistan","Paraguay", "Peru","Philippines", "Poland", "Portugal", "other"},
            {"Qatar", "other"},
            {"Romania", "Russia","other"},
            {"Saudi Arabia","Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
            {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda","Ukraine","United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
            {"Venezuela", "Vietnam","other"},
            {"other"},
            {"other"},
            {"Yemen", "other"},
            {"Zambia", "Zimbabwe", "other"}
        };
        
        midlet = app; 
        
        // schedule the repainter
        new Timer().schedule(new RepaintTask(this), 60, 60);

        // set initial loading progress
        loadingProgress = 20;

        // load the game store
        store = new GameThread();

        // load the sound player
        music = GameUtils.loadPlayer("/sound/intro.mid");
        
        // Built after midlet is assigned, because the form is constructed from it.
        submitForm=new ScoreSubmitForm(midlet);

        // instantiate text panel 
        textBox = new TextPanel(240, 320);
        

        // set sound enabled 
        MatchScene.soundEnabled = true;

        // An IOException on the first image also skips the second; the affected fields stay null,
        // and drawLoading and drawIntro check for that before drawing.
        try {

            // load the loading image
            loadingImage = Image.createImage("/graphics/loading.png");

            // load the intro image
            introImage = Image.createImage("/graphics/intro.png");

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        screenState = 8; // loading screen
    }

    /**
     * Forwards the game action of every released key whatever the screenState, so the store also
     * sees releases made in menus; a key with no game action arrives as 0.
     */
    public void keyReleased(int key) {
        
        int type = getGameAction(key);
        // pass the game action on to the game store
        store.releaseKey(type);
    }

    /**
     * Process the key events from the user
     * @param key
     */
    public void keyPressed(int key) {
        // Keys whose game action is 0 fail all the checks below and are handled by their raw key
        // code instead.
        int type = getGameAction(key);
        if (screenState == 11) // playing the game
        {
            // During play handleGameKey receives either a Canvas game action or a raw key code, so
            // implementations must tell the two apart; for example DOWN is 6, while a digit key
            // with no action arrives as its code, such as 49 for KEY_NUM1.
            if (type == Canvas.GAME_A || type == Canvas.GAME_B || type == Canvas.UP || type == Canvas.FIRE || type == Canvas.DOWN ||
                    type == Canvas.LEFT || type == Canvas.RIGHT) {
                // pass the action to the handleGameKey() function
                handleGameKey(type);
            } else {

                // pass the raw key code to the handleGameKey() function
                handleGameKey(key);
            }
        } else {
            // navigation keys only
            if (type == Canvas.DOWN || type == Canvas.UP || type == Canvas.LEFT ||
                    type == Canvas.RIGHT || type == Canvas.FIRE) {
                // Only UP, DOWN, LEFT, RIGHT and FIRE reach this switch, so any state needing
                // other keys handles them in the raw-key switch further down.
                switch (screenState) {
                    // DOWN wraps with modulo and UP wraps by hand: with six entries, DOWN from 5
                    // gives 6 % 6 = 0 and UP from 0 gives 5.
                    case 0: // main menu

                        // down key
                        if (type == Canvas.DOWN) {

                            // next option
                            mainMenuIndex = (++mainMenuIndex) % (mainMenu.length);
                        } // up key
                        else if (type == Canvas.UP) {

                            // previous option
                            if (mainMenuIndex > 0) {
                                mainMenuIndex--;
                            } else {
                                mainMenuIndex = mainMenu.length - 1;
                            }
                        } // fire key
                        else if (type == Canvas.FIRE) {

                            handleMainSelection();
                        }

                        break;

                    // Key handling here is delegated entirely to the subclass hook.
                    case 3: // select player

                        handlePlayerSelectKey(type);

                        break;

                    case 7: // intro

                        // fire key
                        if (type == Canvas.FIRE) {

                            // unload sound
                            if (music != null) {
                                // Closing releases the player, and nulling the field makes the
                                // null checks in paint skip it from then on.
                                music.close();
                                music = null;
                            }

                            // goto main menu
                            screenState = 0;

                            // free the intro image
                            introImage = null;
                        }

                        break;

                    case 10: // select country
                        switch (type) {
                            case Canvas.UP:
                                // UP wraps to the row's last entry: with countryIndex 0 (7
                                // entries) and countryOption 0, the result is 0 + 6 = 6, the entry
                                // "other".
                                countryOption = (countryOption <= 0) ? (countryOption + (countries[countryIndex].length - 1)) : (countryOption - 1);
                                break;
                            case Canvas.DOWN:
                                // DOWN from the last entry of the row returns to 0.
                                countryOption = (countryOption >= countries[countryIndex].length - 1) ? 0 : countryOption + 1;
                                break;
                            case Canvas.LEFT:
                                // LEFT and RIGHT wrap across the letter rows 0 to 25; 25 is the
                                // last index of countries, so this arithmetic relies on exactly 26
                                // rows.
                                countryIndex = (countryIndex <= 0) ? (countryIndex + 25) : (countryIndex - 1);
                                countryOption = 0;
                                break;
                            case Canvas.RIGHT:
                                countryIndex = (countryIndex >= 25) ? 0 : (countryIndex + 1);
                                countryOption = 0;
                                break;
                            case Canvas.FIRE:
                                // Stores the chosen name in a static field of the midlet class and
                                // shows the submit form; screenState itself stays 10.
                                Tennis_N240_320.country = countries[countryIndex][countryOption];

                                Display.getDisplay(midlet).setCurrent(submitForm);
                        }
                        // Every navigation key in this state is then also passed to
                        // handleSurfaceKey, after the country handling above.
                        handleSurfaceKey(type);
                        break;
                    // Same wrap-around as the main menu, over four entries: DOWN from 3 gives 4 %
                    // 4 = 0.
                    case 12: // pause menu

                        // down key
                        if (type == Canvas.DOWN) {

                            // next option
                            pauseMenuIndex = (++pauseMenuIndex) % (pauseMenu.length);
                        } // up key
                        else if (type == Canvas.UP) {

                            // previous option
                            if (pauseMenuIndex > 0) {
                                pauseMenuIndex--;
                            } else {
                                pauseMenuIndex = pauseMenu.length - 1;
                            }
                        } // fire key
                        else if (type == Canvas.FIRE) {

                            handlePauseSelection();
                        }

                        break;

                    // FIRE calls startGame and then sets state 23.
                    case 22:

                        // fire key
                        if (type == Canvas.FIRE) {

                            startGame();
                            screenState = 23;
                        }

                        break;

                    case 101: // instructions

                        // fire key
                        if (type == Canvas.FIRE) {
                            screenState = 0;
                            // Applying &= 0 always yields 0, so these two lines reset the
                            // counters.
                            loadingProgress &= 0;
                            pageIndex &= 0;
                        } else if (type == Canvas.DOWN) {
                            // The instructions have three pages, 0 to 2, matching the branches in
                            // drawInstructions.
                            if (pageIndex < 2) {
                                pageIndex++;
                            }
                        } else if (type == Canvas.UP) {
                           if (pageIndex > 0) {
                                pageIndex--;
                            }
                        }

                        break;
                    // The surface, match-up and matches-won screens pass their game action to the
                    // subclass hooks unchanged.
                    case 333: // select surface

                        handleSurfaceKey(type);

                        break;

                    case 444: // match-up

                        handleMatchUpKey(type);

                        break;
                    case 555: // matches won

                        handleMatchesWonKey(type);

                        break;

                    case 103: // top 5 scores

                        // fire key
                        if (type == Canvas.FIRE) {
                            screenState = 0;
                        }

                        break;
                    case 105: // about

                        // fire key
                        if (type == Canvas.FIRE) {
                            screenState = 0;
                        }

                        break;

                    case 111: // global scores

                        // show next/prev page of scores
                        scrollScores(type);

                        break;

                }
            }

            // soft keys and other raw key codes
            else
            {
                switch(screenState)
                {
                    case 9: // submit score
                        // -6 and -7 are the raw codes this code treats as the left and right soft
                        // keys; the return leaves keyPressed right after entering country
                        // selection.
                        if (key == Canvas.KEY_STAR || key == -6) { // star or left soft key
                                // configure receives true and the static matchesWon count; the
                                // form is shown only later, when FIRE picks a country in state 10.
                                submitForm.configure(true, Tennis_N240_320.matchesWon);
                                screenState=10;

                                // exit
                                return;
                        }
                        else if(key == Canvas.KEY_POUND || key == -7) { // pound or right soft key
                            screenState = 0;
                        }
                      break;

                    case 104:  //global score

                        // back to main menu on pound or right soft key
                        if(key == Canvas.KEY_POUND || key == -7) {
                            screenState = 0;
                        }
                        else if (key == Canvas.KEY_STAR || key == -6) {
                                // The message is set before the state change so the first paint of
                                // state 111 has text to show while scores is still null; once the
                                // thread assigns scores, the next paint draws the list.
                                statusMessage = "Please wait while retrieving online scores...";
                                screenState = 111;

                                // load global scores beside the event thread
                                new Thread() {
                                    public void run() {
                                        scores = GameUtils.fetchHighScores();
                                    }
                                }.start();
                                statusMessage = "Please wait while retrieving online scores...";
                       }
                       break;
                }
            }
        }
    }

    /**
     * Scroll the global scores list by page
     * @param type Game action pressed
     */
    protected final void scrollScores(int type) {
        // fire key
        if (type == Canvas.FIRE) {
            // return to main menu
            screenState = 0;

            // reset page scroll
            pageIndex &= 0;
        } // up key
        else if (type == Canvas.UP) {
            // previous page
            if (pageIndex > 0) {
                // pageIndex is the first of the five rows drawn, so each key moves one row, and it
                // stops at 5; the last view reads scores[5] to scores[9].
                pageIndex--;
            }
        } // down key
        else if (type == Canvas.DOWN && pageIndex < 5) {
            // next page
            pageIndex++;
        }
    }

    /**
     * Sets the clip to the full 240x320 screen and draws only the current state; a state with no
     * case falls to default and draws nothing here.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        switch (screenState) {
            // Cases 0 and 12 share this code, and drawMenu picks the array and index from
            // screenState.
            case 0: // main menu

            case 12: // pause menu
                drawMenuBackground(g);
                // draw the menu
                drawMenu(g, screenState);
                break;

            case 3: // select player

                drawPlayerSelect(g);

                break;

            // The player is started only while it reports PREFETCHED; once started it leaves that
            // state, so later intro frames do not start it again, and with sound off it is never
            // started.
            case 7: // intro

                // start player if sound is on
                if (MatchScene.soundEnabled && music != null) {
                    // player in prefetch state
                    if (music.getState() == Player.PREFETCHED) {
                        // start player
                        try {
                            music.start();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // display the intro image
                drawIntro(g);
                break;

            // Each paint in this state takes one step off loadingProgress before drawing, so the
            // loading time is set by how often paint runs: 20 paints from the start value.
            case 8: // loading

                // advance the loading progress
                loadingProgress--;

                // display the loading screen
                drawLoading(g);
                break;

            case 9: // submit score

                drawSubmitScore(g);

                break;
            case 10: // select country

                drawCountrySelect(g);

                break;

            case 11: // play game

                // display the match
                drawMatch(g);
                break;

            case 101: // instructions

                drawInstructions(g);
                break;

            case 103: // top 5 scores

                // display the top scores
                drawTop5Scores(g);
                break;

            case 104: // global scores
                // display global score screen
                drawGlobalScores(g);
                break;

            case 105: // about

                drawAbout(g);
                break;

            case 111: // online scores

                drawOnlineScores(g);
                break;

            case 333: // select surface

                drawSurfaceSelect(g);
                break;

            case 444:
                drawMatchUp(g);
                break;

            case 555:

                drawMatchesWon(g);
                break;
            default:
                break;
        }
    } // end of paint method

    /**
     * The Yes(*) and No(#) labels match the star or -6 and pound or -7 handling for state 9 in
     * keyPressed.
     */
    private void drawSubmitScore(Graphics g) {
        drawFrame(g);
        TextPanel.drawCenteredText(g, "submit score", 120, 50, titleFont);

        textBox.setText("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25);
        textBox.drawLines(g, 50, 10, 15, titleFont, textFont);
        TextPanel.drawShadowText(g, "Yes(*)", 40, 235, textFont);
        TextPanel.drawShadowText(g, "No(#)", 204, 235, textFont);
    }
    
    /**
     * Draws a 21-slot letter strip 10 px apart from x=18, and below it the countries for the
     * selected letter, 13 px per row from y=90, with the chosen entry drawn with selectedImage.
     */
    protected final void drawCountrySelect(Graphics g) {
        drawMenuBackground(g);
        TextPanel.drawCenteredText(g, "select your country", 120, 50, titleFont);
        // letter strip, scrolled once the selection passes the 21st letter
        for (int i = 0; i < 21; i++) {
            // Up to index 20 the strip shows the first 21 letters and highlights the selection in
            // place. Past that the strip shifts by countryIndex-20 so the selection sits in the
            // last slot: for countryIndex 23, slot i shows letters[i+3], and slot 20 shows
            // letters[23] at x=218.
            if (countryIndex < 21) {
                if ( i == countryIndex ) {
                    TextPanel.drawCenteredText(g, letters[i], 18 + (i * 10), 70, titleFont);
                } else {
                    TextPanel.drawCenteredText(g, letters[i], 18 + (i * 10), 70, dimFont);
                }
            } else {
                if ( i == 20 ) {
                    TextPanel.drawCenteredText(g, letters[i + (countryIndex - 20)], 18 + (i * 10), 70, titleFont);
                } else {
                    TextPanel.drawCenteredText(g, letters[i + (countryIndex - 20)], 18 + (i * 10), 70, dimFont);
                }
            }
        }

        // The row count follows the selected letter; the longest row has 12 entries, and its last
        // entry lands at y = 13*11+90 = 233.
        for (int i = 0; i < countries[countryIndex].length; i++) {
            if (i == countryOption) {
                TextPanel.drawShadowText(g, countries[countryIndex][i], 120, 13 * i + 90, selectedImage);
            } else {
                TextPanel.drawShadowText(g, countries[countryIndex][i], 120, 13 * i + 90, textFont);
            }
        }
    }

    /**
     * The Continue(*) and Back(#) labels match the state 104 keys: star or -6 starts the fetch,
     * and pound or -7 returns to the main menu.
     */
    private void drawGlobalScores(Graphics g) {
        drawFrame(g);
        TextPanel.drawCenteredText(g, "Global Scorecard", 120, 50, titleFont);

        // draw text body
        textBox.setText("", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 25);
        textBox.drawLines(g, 70, 10, 15, titleFont, textFont);

        // display softkey texts
        TextPanel.drawShadowText(g, "Continue(*)", 44, 235, textFont);
        TextPanel.drawShadowText(g, "Back(#)", 205, 235, textFont);

    }

    /**
     * FIRE in state 105 returns to the main menu; backIcon is drawn bottom centre to mark that
     * exit.
     */
    protected final void drawAbout(Graphics g) {
        drawFrame(g);
        g.drawImage(backIcon, 120, 235, Graphics.HCENTER | Graphics.TOP);
        TextPanel.drawCenteredText(g, "about examplesoft", 120, 50, titleFont);

        // about text
        textBox.setText("", "Did you know that Examplesoft is a fatal delicacy? Now experience" +
                " the same heart pounding but yet deliciously prepared menu of games @ www.examplesoft.example. What r u waiting for? Get Hooked!", 25);
        textBox.drawLines(g, 40, 10, 14, titleFont, textFont);
    }

    /**
     * Display the instructions
     * @param g Graphics object
     */
    protected final void drawInstructions(Graphics g)
    {
        drawFrame(g);
        TextPanel.drawCenteredText(g, "Instructions", 120, 50, titleFont);

        // Page 0 shows only the "}" marker, page 1 both markers and page 2 only "{", matching the
        // 0..2 limits in keyPressed.
        if (pageIndex == 0) {
            // instructions
            textBox.setText("", "Pick your favorite player and play against all time greats in Matchpoint Tennis. Whether your style is baseline play or serve & volley, experience the thrills of real game play on your mobile. You can also choose from three playing surface(Grass, Clay and Hard) for each tournament.", 30);
            TextPanel.drawShadowText(g, "}", 120, 227, textFont);
            textBox.drawLines(g, 40, 15, 13, selectedImage, textFont);
        } else if (pageIndex == 1) {
            TextPanel.drawShadowText(g, "}", 120, 227, textFont);
            TextPanel.drawShadowText(g, "{", 120, 221, textFont);
            // display the serve controls
            textBox.setText("", "To serve, press Joystick/5 to toss the ball in the air, then", 30);
            textBox.drawLines(g, 40, 15, 13, selectedImage, textFont);
            textBox.setText("", "-Press Joystick/5 to serve the ball towards the center of the court.", 30);
            textBox.drawLines(g, 75, 15, 13, selectedImage, textFont);
            textBox.setText("", "-Press 1 to serve towards the left sideline", 30);
            textBox.drawLines(g, 120, 15, 13, selectedImage, textFont);
            textBox.setText("", "-Press 3 to serve towards the right sideline", 30);
            textBox.drawLines(g, 160, 15, 13, selectedImage, textFont);

        } else if (pageIndex == 2) {
            TextPanel.drawShadowText(g, "{", 120, 221, textFont);
            textBox.setText("", "To play shots-", 30);
            textBox.drawLines(g, 40, 15, 13, selectedImage, textFont);
            textBox.setText("", "-Press Joystick/5 to hit towards the center of the court.", 30);
            textBox.drawLines(g, 75, 15, 13, selectedImage, textFont);
            textBox.setText("", "-Press 1 to hit towards the left sideline", 30);
            textBox.drawLines(g, 120, 15, 13, selectedImage, textFont);
            textBox.setText("", "-Press 3 to hit towards the right sideline", 30);
            textBox.drawLines(g, 160, 15, 13, selectedImage, textFont);
        }
        g.drawImage(backIcon, 120, 235, Graphics.HCENTER | Graphics.TOP);

    }

    /**
     * Draw the top five scores
     * @param g Graphics
     */
    private void drawTop5Scores(Graphics g) {
        drawFrame(g);
        g.drawImage(backIcon, 120, 235, Graphics.HCENTER | Graphics.TOP);

        g.setColor(16777215);
        g.fillRect(40, 80, 160, 110);

        g.setColor(0);
        g.fillRect(42, 82, 156, 106);
        g.setColor(16777215);
        for (int i = 0; i < 5; i++) {
            TextPanel.drawShadowText(g, "" + (i + 1), 60, 100 + 18 * i, textFont);
            TextPanel.drawShadowText(g, "0", 160, 100 + 18 * i, textFont);
            TextPanel.drawShadowText(g, "A", 100, 100 + 18 * i, textFont);

            g.drawLine(44, 96 + 18 * i, 195, 96 + 18 * i);
        }
        TextPanel.drawShadowText(g, "Name", 100, 87, textFont);
        TextPanel.drawShadowText(g, "Score", 160, 87, textFont);
        TextPanel.drawShadowText(g, "Top 5", 60, 87, textFont);

        TextPanel.drawCenteredText(g, "Top Score", 120, 50, dimFont);
    }

    /**
     * Display online retrieved global scores
     * @pre scores are fetched with GameUtils.fetchHighScores()
     * @param g Graphics object
     */
    protected final void drawOnlineScores(Graphics g)
    {
        drawFrame(g);
        // scores stays null until the fetch thread assigns it, so the status message is shown in
        // the meantime.
        if ( scores != null ) {
            // draw score board background
            g.setColor(16777215);
            g.fillRect(40, 80, 160, 115);

            // score board
            g.setColor(0);
            g.fillRect(42, 82, 156, 111);

            // draw score list
            g.setColor(16777215);
            for (int i = 0; i < 5; i++) {
                // Rows read scores[pageIndex] to scores[pageIndex+4]; a null entry leaves its row
                // blank but still gets its separator line.
                if (scores[pageIndex + i] != null) {
                    TextPanel.drawShadowText(g, scores[pageIndex + i], 120, 100 + 18 * i, textFont);
                }
                g.drawLine(44, 96 + 18 * i, 195, 96 + 18 * i);
            }
            // score board header
            TextPanel.drawShadowText(g, "Name", 100, 87, textFont);
            TextPanel.drawShadowText(g, "Score", 160, 87, textFont);
            TextPanel.drawShadowText(g, "No", 60, 87, textFont);

            // draw Score List Title
            TextPanel.drawCenteredText(g, "Global Score Card", 120, 50, dimFont);

            // navigation sign
            if( pageIndex != 5 ) {
                // The "}" marker is hidden at pageIndex 5 and the "{" marker at 0, the same limits
                // that scrollScores enforces.
                TextPanel.drawShadowText(g, "}", 120, 203, textFont);
            }
            if( pageIndex != 0 ) {
                TextPanel.drawShadowText(g, "{", 120, 198, textFont);
            }

        } else {
            // display status message
            textBox.setText("", statusMessage, 25);
            // Passes null where the other drawLines calls pass a title font image.
            textBox.drawLines(g, 50, 10, 15, null, textFont);
        }
    }

  /**
   * Draws the frame with an empty text block over it.
   */
  protected void drawBlankScreen(Graphics g){


    drawFrame(g);
    textBox.setText("", "", 25);
    textBox.drawLines(g, 30, 15, 13, selectedImage, textFont);
  }//end of blankscreen


    // -----------------------------------------------------------------
    // SUPPORTING METHODS
    // -----------------------------------------------------------------
    /**
     * Activate the selected pause menu option
     */
    private void handlePauseSelection() {
        // Cases follow the pauseMenu order. Index 2 calls exitToMain before setting state 0, and
        // index 3 destroys the midlet; a MIDletStateChangeException there is only printed, and the
        // case then falls into default.
        switch (pauseMenuIndex) {
            case 0:

                // resume the game
                startGame();
                screenState = 11;
                break;

            case 1:

                // toggle sound
                toggleSound();
                break;

            case 2:

                // exit to main menu
                exitToMain();


                // set screen state to Main menu
                screenState = 0;
                break;
            case 3: 

                // exit Midlet
                try {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException ex) {
                    ex.printStackTrace();
                }
            default:
                break;
        } // end of switch
    }


    /**
     * Subclass hooks for leaving and entering play; startGame is called both from the pause menu
     * and from state 22.
     */
    protected abstract void exitToMain();
    protected abstract void startGame();
    protected abstract void drawMenuBackground(Graphics g);

    protected abstract void drawMatch(Graphics g);


    /**
     * Receives a Canvas game action for the navigation, GAME_A and GAME_B keys, and a raw key code
     * for any other key.
     */
    protected abstract void handleGameKey(int type);

    private void handleMainSelection() {
        // Cases follow the mainMenu order. Option 3 leads to the global score notice (104), not
        // straight to the fetch, and option 5 destroys the midlet, printing any
        // MIDletStateChangeException.
        switch (mainMenuIndex) {
            case 0:

                // go to player selection
                screenState = 3;

                break;

            case 1: // instructions
                screenState = 101;

                break;

            case 2:

                // toggle sound
                toggleSound();
                break;
            case 3:
                // global scorecard
                screenState = 104;
                break;

            case 4: // about

                screenState = 105;

                break;

            case 5:

                // exit Midlet
                try {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException ex) {
                    ex.printStackTrace();
                }
            default:
                break;
        } // end of switch
    }

    /**
     * Flips the static flag that paint reads before starting the intro music; both menu arrays are
     * changed together so the main and pause menus show the same label.
     */
    private void toggleSound() {
        // toggle sound enable flag
        MatchScene.soundEnabled = !MatchScene.soundEnabled;

        // menu offers the opposite of the current state
        if (MatchScene.soundEnabled) {
            mainMenu[2] = "sound OFF";
            pauseMenu[1] = "sound OFF";
        }
        else // sound not on
        {
            mainMenu[2] = "sound ON";
            pauseMenu[1] = "sound ON";
        }
    }

    /**
     * Draw the screen frame
     * @param g Graphics
     */
    protected abstract void drawFrame(Graphics g);

    /**
     * Draw currently selected menu<br>Done for the case of<br>
     * 	<ol>
     * 	<li>Pause Menu</li>
     * 	<li>Main Menu</li>
     *  </ol>
     * @param g Graphics
     * @param screen Either 0 for Main Menu or 12 for Pause Menu
     */
    private void drawMenu(Graphics g, int screen) {
        // select menu screen
        String[] menu = null;

        // selected menu option
        int menuIndex = 0;

        // draw the background
        drawMenuBackground(g);

        // specify menu settings (text and selected index)
        switch (screen) {
            // main menu
            case 0:

                // the main menu
                menu = mainMenu;

                // selected option
                menuIndex = mainMenuIndex;
                break;

            case 12: // pause menu

                // the pause menu
                menu = pauseMenu;

                // selected option
                menuIndex = pauseMenuIndex;
                break;
            // paint only calls this with 0 or 12, so the default case is not reached and menu is
            // set before drawOptions.
            default:
        }

        // draw the menu
        drawOptions(g, menu, menuIndex);
    }

    /**
     * Draw loading screen. Count down the loading process until it's complete
     * @param g Graphics
     */
    private void drawLoading(Graphics g) {
        // make the canvas white
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);

        // draw the loading image
        if (loadingImage != null) {
            g.drawImage(loadingImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

        // black box
        g.setColor(0, 0, 0);
        g.drawRect(69, 309, 101, 9);

        //draw progress bar
        g.setColor(255, 0, 0);
        // The bar grows 5 px per step: at loadingProgress 16 it is 20 px wide, and at 0 it is 100
        // px, just inside the 101 px outline drawn from x=69.
        g.fillRect(70, 310, 5 * (20 - loadingProgress), 8);

        // if loading is complete
        if (loadingProgress == 0) {
            // Reaching 0 moves to the intro state in the same paint, so the countdown stops there;
            // the loading image is then dropped.
            screenState = 7; // intro screen
            loadingImage = null; // collect loading image for GC
        }
    }

    /**
     * Draw the intro via drawing the intro image to the top left
     * @param g Graphics
     */
    private void drawIntro(Graphics g) {
        if (introImage != null) {
            g.drawImage(introImage, 0, 0, Graphics.TOP
                    | Graphics.LEFT);
        }
    }

    /**
     * options is the menu text array, and i is the selected index passed from drawMenu.
     */
    protected abstract void drawOptions(Graphics g, String[] options, int i);

    protected abstract void handlePlayerSelectKey(int type);

    protected abstract void drawPlayerSelect(Graphics g);

    protected abstract void handleMatchUpKey(int type);

    protected abstract void drawSurfaceSelect( Graphics g );

    /**
     * Called for the surface screen (333) and also for every navigation key on the country screen
     * (10).
     */
    protected abstract void handleSurfaceKey(int type);
    
    protected abstract void drawMatchUp(Graphics g);
    
    protected abstract void drawMatchesWon(Graphics g);

    protected abstract void handleMatchesWonKey(int type);

}
