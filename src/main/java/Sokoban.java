/*
 * Runs the game as a MIDlet, joining the splash screen, the image menu, the board, the level
 * chooser, options, instructions and registration. A single commandAction receives commands from
 * every screen and, through a chain of independent tests, switches displays and keeps gameCanvas
 * and levelChooser on the same level number. navigate offers the same actions for the six carousel
 * positions. Progress, score and registration live in record stores that are opened in startApp,
 * emptied by a close-delete-open cycle before being rewritten, and saved in destroyApp while a
 * level is in progress.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Sokoban extends MIDlet implements CommandListener,
        NavigationListener {

    /**
     * Built on the first showMenu call and reused afterwards, so its loader thread runs only once.
     */
    ImageCarousel menuCanvas;

    private Display display;

    private BoardCanvas gameCanvas;

    private LevelCanvas levelChooser;

    private Register registry;

    public RecordManager storage = null;

    private Screen spareScreen;

    private Screen tempScreen;

    private Form optionsForm;

    private Form congratsForm;

    private Form instructionsForm; // screen to show instructions

    private Form spareForm;

    private Form registerForm;

    /**
     * Level-set prefixes; gameCanvas.resourcePrefix is compared with them to tell which set is
     * active.
     */
    public String hardScreenPath = "/data/hard/screen.";

    public String easyScreenPath = "/data/easy/screen.";

    private WinCanvas winCanvas;

    private SplashCanvas splashCanvas;

    private Displayable pendingScreen = null;

    private List menuList;

    private TextField keyField;

    public boolean registered;

    /**
     * True when the hard set is active; without registration startApp derives it from the restored
     * prefix.
     */
    public boolean hardMode;

    private int canvasWidth;

    /**
     * Shared by the splash canvas and the congratulations form, and in both cases it leads to the
     * menu.
     */
    private Command okCommand = new Command("OK", Command.OK, 1);

    /**
     * A separate object from okCommand despite the same label, since commandAction tells commands
     * apart by identity.
     */
    private Command registerOkCommand = new Command("OK", Command.OK, 1);

    private Command registerCommand = new Command("Register", Command.SCREEN, 1);

    private Command menuCommand = new Command("Menu", Command.SCREEN, 1);

    private Command continueCommand = new Command("Continue", Command.SCREEN, 2);

    private Command undoCommand = new Command("Undo", Command.BACK, 1);

    private Command quitCommand = new Command("Quit", Command.EXIT, 1);

    /**
     * Shared by the options form, the win canvas and the board; commandAction also checks the
     * displayable to decide what it does.
     */
    private Command selectOkCommand = new Command("OK", Command.OK, 1);

    private Command newGameCommand = new Command("New Game", Command.SCREEN, 2);

    private Command chooseLevelCommand = new Command("Choose Level", Command.OK,
            2);

    private Command optionsCommand = new Command("Options", Command.SCREEN, 2);

    /**
     * Filled with its two entries only once, when the options form is first built.
     */
    private ChoiceGroup difficultyChoice = new ChoiceGroup("Choose one:",
            Choice.EXCLUSIVE);

    private Command selectCommand = new Command("Select", Command.OK, 2);

    private Command instructionsCommand = new Command("Instructions",
            Command.SCREEN, 2);

    private Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * Set in the constructor, so getInstance returns the running MIDlet.
     */
    static Sokoban instance;

    private int selectedIndex;

    private String selectedItem;

    /**
     * Only builds objects; stores are opened and state is read in startApp.
     */
    public Sokoban() {
        instance = this;

        storage = new RecordManager();
        registry = new Register();
        gameCanvas = new BoardCanvas(this);
        levelChooser = new LevelCanvas();
        display = Display.getDisplay(this);

        winCanvas = new WinCanvas(this);

        splashCanvas = new SplashCanvas(this);
    }

    public static Sokoban getInstance() {
        return instance;
    }

    public void startApp() {
        // After the first command the MIDlet only resumes from a pause: the stores are still open
        // and the screens and the game are as they were left.
        if (splashCanvas == null)
            return;

        // All three stores are opened before registration and saved progress are read from them.
        storage.openScreenStore();
        storage.openRegisterStore();

        registered = registry.isRegistered();

        storage.openScoreStore();
        gameCanvas.restoreProgress();

        // Without registration hardMode follows the level set restored from the record store, so
        // a game left on the hard set stays locked; when registered, hardMode is left as it is.
        if (!registered) {
            hardMode = hardScreenPath.equals(gameCanvas.resourcePrefix);
        }
        splashCanvas.start();
        splashCanvas.addCommand(okCommand);
        splashCanvas.setCommandListener(this);

        canvasWidth = splashCanvas.getWidth();

        display.setCurrent(splashCanvas);
    }

    public void pauseApp() {
    }

    /**
     * A non-zero level means a game is in progress: the screen and score stores are emptied and
     * reopened, so they hold only the current moves and level before everything is closed.
     */
    public void destroyApp(boolean unconditional) {

        if (gameCanvas.levelNumber != 0) {

            storage.closeScreenStore();
            storage.closeScoreStore();
            storage.deleteScoreStore();
            storage.deleteScreenStore();
            storage.openScreenStore();
            storage.openScoreStore();

            levelChooser.saveMoves(gameCanvas.moveList);
            levelChooser.saveLevelInfo(gameCanvas.levelNumber,
                    gameCanvas.resourcePrefix);
        }

        display.setCurrent(null);
        gameCanvas.cancelTimers();
        try {
            if (storage != null)
                storage.closeScoreStore();
            storage.closeScreenStore();
            storage.closeRegisterStore();
        } catch (Exception e) {
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Any first command stops the splash thread and drops the canvas, which is also the signal
        // startApp uses to ignore later resumes.
        if (splashCanvas != null) {
            splashCanvas.stop();
            splashCanvas = null;
        }
        // When a menu list is shown, the text of its selected entry, with its leading space,
        // replaces c, and the list is dropped.
        if (menuList != null) {
            selectedIndex = menuList.getSelectedIndex();
            selectedItem = menuList.getString(selectedIndex);

            if (selectedItem.equals(" NEW GAME")) {
                c = newGameCommand;
            }

            if (selectedItem.equals(" CHOOSE LEVEL")) {
                c = chooseLevelCommand;
            }

            if (selectedItem.equals(" OPTIONS")) {
                c = optionsCommand;
            }

            if (selectedItem.equals(" INSTRUCTIONS")) {
                c = instructionsCommand;
            }

            if (selectedItem.equals(" CONTINUE")) {
                c = continueCommand;
            }

            if (selectedItem.equals(" REGISTER")) {
                c = registerCommand;
            }

            if (selectedItem.equals(" QUIT")) {
                c = quitCommand;
            }

            menuList = null;
        }

        // The tests are separate ifs, so one command can run several branches, e.g.
        // selectOkCommand from winCanvas first shows the board and then, further down, advances
        // the level.
        if (c == okCommand) {
            showMenu();
        }
        if (c == registerCommand) {
            showRegisterScreen();
        }
        // The key is checked and the result shown, and then the register store is rewritten with
        // the result whether or not it matched.
        if (c == registerOkCommand) {

            String key = keyField.getString();

            boolean check = registry.checkKey(key);

            if (check == true) {
                registered = true;
                showCongratulations();
            } else {
                showAlert("Error!", " Wrong key number. \n"
                        + " Please, try again!", AlertType.ERROR);
            }

            // Close-delete-open leaves an empty store for setRegistered to write into.
            storage.closeRegisterStore();
            storage.deleteRegisterStore();
            storage.openRegisterStore();
            registry.setRegistered(check);
            storage.closeRegisterStore();
        }

        if (c == menuCommand) {
            showMenu();
        }
        if (c == backCommand) {
            showMenu();
        }
        if (c == continueCommand) {
            prepareGameCommands();
            display.setCurrent(gameCanvas);
        }
        if (c == selectOkCommand) {
            prepareGameCommands();
            display.setCurrent(gameCanvas);
        }
        if (c == quitCommand) {
            quitApp();
        }
        if (c == undoCommand) {
            gameCanvas.undoMove();
        }
        // The saved screen is cleared before resetLevel so the new game starts without the stored
        // position.
        if (c == newGameCommand) {
            storage.closeScreenStore();
            storage.deleteScreenStore();
            storage.openScreenStore();
            gameCanvas.resetLevel();
            prepareGameCommands();
            display.setCurrent(gameCanvas);
        }
        if (c == chooseLevelCommand) {
            // The chooser starts on the level currently being played.
            levelChooser.levelNumber = gameCanvas.levelNumber;
            levelChooser.refresh();
            levelChooser.addCommand(selectCommand);
            levelChooser.addCommand(backCommand);
            levelChooser.setCommandListener(this);
            display.setCurrent(levelChooser);
        }
        if (c == selectCommand) {
            prepareGameCommands();
            display.setCurrent(gameCanvas);
            // The board is shown first and then loaded with the level picked in the chooser.
            gameCanvas.levelNumber = levelChooser.levelNumber;
            gameCanvas.selectLevel(gameCanvas.levelNumber);
        }
        // Select on the board clears the saved screen and opens winCanvas, whose OK moves
        // on one level.
        if (c == List.SELECT_COMMAND && d == gameCanvas) {
            storage.closeScreenStore();
            storage.deleteScreenStore();
            storage.openScreenStore();
            winCanvas.addCommand(selectOkCommand);
            winCanvas.setCommandListener(this);
            display.setCurrent(winCanvas);
        }
        if (c == selectOkCommand && d == winCanvas) {
            // Moves on one level and keeps both views in step, e.g. after level 4 both hold 5.
            levelChooser.levelNumber = gameCanvas.levelNumber + 1;
            gameCanvas.levelNumber = levelChooser.levelNumber;
            gameCanvas.selectLevel(levelChooser.levelNumber);
            display.setCurrent(gameCanvas);
        }
        if (c == optionsCommand) {
            display.setCurrent(getOptionsScreen());
        }
        // Changing the level set always restarts at level 1 of that set.
        if (c == selectOkCommand && d == optionsForm) {

            int selectedIndex1 = difficultyChoice.getSelectedIndex();

            if (difficultyChoice.getString(selectedIndex1)
                    .equals("Hard levels")) {
                gameCanvas.setResourcePrefix(hardScreenPath);

                levelChooser.levelNumber = 1;

                gameCanvas.levelNumber = levelChooser.levelNumber;
                gameCanvas.selectLevel(levelChooser.levelNumber);

                hardMode = true;

            } else {
                gameCanvas.setResourcePrefix(easyScreenPath);

                levelChooser.levelNumber = 1;

                gameCanvas.levelNumber = levelChooser.levelNumber;
                gameCanvas.selectLevel(levelChooser.levelNumber);

                hardMode = false;
            }

            display.setCurrent(gameCanvas);

        }
        if (c == instructionsCommand) {
            display.setCurrent(getInstructionsScreen());
        }
    }

    /**
     * Built once: the selection comes from resourcePrefix only on first build, and later choices
     * stay in the ChoiceGroup itself.
     */
    private Screen getOptionsScreen() {
        if (optionsForm == null) {

            optionsForm = new Form("Options");
            optionsForm.addCommand(selectOkCommand);
            optionsForm.addCommand(backCommand);
            optionsForm.setCommandListener(this);

            difficultyChoice.append("Easy levels", null);
            difficultyChoice.append("Hard levels", null);

            String mode = gameCanvas.resourcePrefix;

            // If the prefix matches neither path, neither branch selects an entry.
            if (mode.equals(easyScreenPath)) {
                difficultyChoice.setSelectedIndex(0, true);
            }

            if ((mode.equals(hardScreenPath))) {
                difficultyChoice.setSelectedIndex(1, true);
            }

            optionsForm.append(difficultyChoice);

        }
        return optionsForm;
    }

    private void showMenu() {

        String imgPath = "/images/all.png";
        // Six offsets, one per menu option and in navigate's order 0 to 5; x is fixed and y steps
        // down about 15 or 16 pixels per row.
        int[][] imgOffsets = { { 49, 73 }, { 49, 88 }, { 49, 104 },
                { 49, 120 }, { 49, 135 }, { 49, 151 } };

        if (menuCanvas == null) {
            menuCanvas = new ImageCarousel(this, "/images/menu.png", imgPath,
                    imgOffsets);
        }

        display.setCurrent(menuCanvas);
    }

    private Screen getInstructionsScreen() {
        if (instructionsForm == null) {
            instructionsForm = new Form("Instructions");
            instructionsForm
                    .append(" (2):UP\n (8):DOWN\n (4):LEFT\n (6):RIGHT\n"
                            + " (*):Play again\n (#):Quit\n Also you can play\n"
                            + " with arrow keys.");

            instructionsForm.addCommand(backCommand);
            instructionsForm.setCommandListener(this);
        }
        return instructionsForm;
    }

    /**
     * Displayable.addCommand does nothing for a command already added, so calling this repeatedly
     * adds no duplicates.
     */
    private void prepareGameCommands() {
        gameCanvas.addCommand(menuCommand);
        gameCanvas.addCommand(undoCommand);
        gameCanvas.setCommandListener(this);
    }

    private Screen showRegisterScreen() {

        // A new form and key field are made on each visit, so a half-typed key is discarded; the
        // field takes at most 17 characters.
        registerForm = new Form("Register");

        keyField = new TextField("", "", 17, TextField.ANY);

        registerForm.append(" Please, enter key code for this ID: "
                + registry.validKey);
        registerForm.append(keyField);

        registerForm.addCommand(backCommand);
        registerForm.addCommand(registerOkCommand);
        registerForm.setCommandListener(this);
        display.setCurrent(registerForm);

        return registerForm;
    }

    /**
     * destroyApp(false) saves progress and closes the stores before the MIDlet reports it has
     * ended.
     */
    public void quitApp() {
        destroyApp(false);
        notifyDestroyed();
    }

    public Screen showCongratulations() {

        Form form = new Form("Congratulations");
        form.addCommand(okCommand);
        form.append("\n\n Registration \n succeeded! ");
        form.setCommandListener(this);
        display.setCurrent(form);

        return form;
    }

    public Screen showAlert(String title, String text, AlertType alertType) {
        Alert alert = new Alert(title, null, null, alertType);
        alert.setType(alertType);
        // With FOREVER the alert stays until dismissed, after which the display goes back to the
        // screen that was current before it.
        alert.setTimeout(Alert.FOREVER);
        alert.setString(text);

        display.setCurrent(alert);

        return alert;

    }

    /**
     * Carousel positions: 0 new game, 1 choose level, 2 continue, 3 options, 4 instructions, 5
     * register; each repeats the matching commandAction branch, and any other value does nothing.
     */
    public void navigate(int direction) {
        if (direction == 0) {
            storage.closeScreenStore();
            storage.deleteScreenStore();
            storage.openScreenStore();
            gameCanvas.resetLevel();
            prepareGameCommands();
            display.setCurrent(gameCanvas);
        }
        if (direction == 1) {
            levelChooser.levelNumber = gameCanvas.levelNumber;
            levelChooser.refresh();
            levelChooser.addCommand(selectCommand);
            levelChooser.addCommand(backCommand);
            levelChooser.setCommandListener(this);
            display.setCurrent(levelChooser);
        }
        if (direction == 2) {
            prepareGameCommands();
            display.setCurrent(gameCanvas);
        }
        if (direction == 3) {
            display.setCurrent(getOptionsScreen());
        }
        if (direction == 4) {
            display.setCurrent(getInstructionsScreen());
        }
        if (direction == 5) {
            showRegisterScreen();
        }

    }

}
