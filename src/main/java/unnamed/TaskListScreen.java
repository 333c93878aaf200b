/*
 * Runs a server-driven screen that shows task and activity lists, scrolling text and reward
 * summaries. Each server reply goes through handleReply, which reads a header, passes the body to
 * a handler chosen by type, turns the trailing button list into soft keys, an option menu and
 * '#'/'*' actions, and caches list replies. Key and pointer input either changes selection, scroll
 * and tab locally or goes through sendRequest, which sets the shared GameScreen.waitingReply flag;
 * input is ignored until the next reply clears it. paint draws everything from the same fields
 * according to mode, and it rebuilds the pointer hit boxes that onPointer reads. requestList
 * starts a list either by replaying a cached reply or by sending a request with id 0, and
 * closeScreen leaves the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * Task and activity list screen; requests are sent as packet 10201.
 *
 * Screen modes:
 *   0 — List with two tabs and the selected row's text
 *   1 — Scrolling text
 *   2 — Text with experience, gold and item rewards
 *   3 — Like 2, with a prompt to choose one of the rewards
 */
public final class TaskListScreen {

    // ══════════════════════════════════════════════════════════════════
    // Fields
    // ══════════════════════════════════════════════════════════════════

    // --- Mode & tab state ---
    /** -1 = not initialized, 0 = task list, 1 = text, 2 = summary, 3 = reward choice */
    private byte mode = -1;
    /** True for the task lists, false for the activity lists. */
    private boolean received;
    /** True until the first type -2 list arrives; an empty first list switches tabs. */
    private boolean firstLoad = true;
    /** Active tab in the list screen; selected reward in modes 2-3. */
    private int tab = 0;

    // --- Selection & scroll ---
    private int selected;
    /**
     * In mode 0 this is the selection's row within the visible window, from 0 to visibleCount - 1,
     * and paint starts drawing at selected - scrollOffset. For example, selected 7 with
     * scrollOffset 5 draws from row 2.
     */
    private int scrollOffset;
    /** Number of visible rows in the list viewport. -1 = not yet calculated. */
    private int visibleCount = -1;

    // --- List rows (mode 0) or wrapped text lines (modes 1-3) ---
    private TaskEntry[] items;

    // --- Reward display (modes 2-3) ---
    private Sprite[] rewards;

    // --- Current dialog context ---
    private byte type;
    /**
     * The second header byte, whose meaning depends on type; each sub-handler receives it as a
     * parameter named mode, which is not the mode field.
     */
    private byte subType;

    // --- Option buttons (parsed from packet) ---
    private NamedFlag[] options;
    /**
     * Filled from the first slot-2 button of a reply. In mode 0 its code is sent together with the
     * selected row's id, and in modes 2-3 together with the selected reward's id.
     */
    private NamedFlag softKeyLeft;    // action for keys -5/-6
    /**
     * A code of -1 is handled locally by closeScreen and is never sent to the server.
     */
    private NamedFlag softKeyRight;   // action for key -7 (-1 closes the screen)
    /**
     * Reset on every reply that reaches the button parse, so only the current reply can set it;
     * openExtra sends it.
     */
    private NamedFlag extraOption;    // second slot-2 button
    /**
     * handleReply does not clear this or keyStarOption; only requestList does, so a '#' or '*'
     * action stays in place across replies until a new slot 4 or 5 button replaces it.
     */
    private NamedFlag keyHashOption;  // '#' key action
    private NamedFlag keyStarOption;  // '*' key action

    // --- Request tracking ---
    private int requestId = 0;

    // --- Dialog text ---
    private String title;
    /**
     * Set by some sub-types and used as the prompt of the option menu box. When it is non-null
     * after the body, handleReply keeps the existing soft keys.
     */
    private String message;

    // --- Experience & gold reward values ---
    private int experience;
    /**
     * Read as a signed short, so it ranges from -32768 to 32767.
     */
    private short gold;

    // --- Cached list replies (so we don't re-request) ---
    private byte[] cachedListA;  // type -2 list
    /**
     * Type 1 and type 2 replies clear this array and cachedListA, so the next requestList fetches
     * the task lists again; nothing in this class clears C or D.
     */
    private byte[] cachedListB;  // type -1 list
    private byte[] cachedListC;  // type -3 list
    private byte[] cachedListD;  // type -4 list

    // ══════════════════════════════════════════════════════════════════
    // Packet handler
    // ══════════════════════════════════════════════════════════════════

    /**
     * Handles a server reply for the task screens.
     *
     * Reads: requestId (int), type (byte), subType (byte), a result byte
     * (2 = show a message box or close), an optional message box text,
     * the type-specific body, then the button list.
     *
     * Each button: slot (byte), label (string), action (byte).
     * Slots: 1 = option menu, 2 = confirm / extra, 3 = key -7, 4 = '#', 5 = '*'.
     */
    public final void handleReply(Message msg) {
        // The game screen singleton holds the message box, the busy flag, the hit boxes and the
        // network sender that this class shares.
        GameScreen game = GameScreen.getInstance();
        // reply arrived — clear the busy flag and show this screen
        GameScreen.waitingReply = false;

        // Switches to game state 41 so this screen is the one shown; the state is only written
        // when it differs.
        if (game.getGameState() != 41) {
            game.setGameState((byte) 41);
        }

        // reset scroll for new content; the selection is reset once the body is read, since the
        // activity handlers pick their branch by the row that was acted on
        scrollOffset = 0;
        // -1 makes paint recompute how many rows fit, since the new content may have a different
        // layout.
        visibleCount = -1;
        // Cleared so that only text from this reply can act as the option-menu prompt or keep the
        // soft keys.
        message = null;

        // Stored and echoed back as the first field of later requests made from soft keys, the
        // extra button and the option menu.
        requestId = msg.readInt();
        type = msg.readByte();
        subType = msg.readByte();
        // For non-list types, tab is reused as the selected reward index and restarts at 0. List
        // replies keep tab, so replaying the tab-1 cache leaves tab 1 active.
        if (type != -1 && type != -2 && type != -3 && type != -4) {
            tab = 0;
        }

        // Any value other than 2 goes on to read the optional notice and the body.
        int result = msg.readByte();
        if (result == 2) {
            // Result 2: show a message box, or close this screen when there is none
            if (msg.readBoolean()) {
                // A byte that is read and dropped before the text, here and in the notice below.
                msg.readByte();
                // The reply ends at this point: soft keys, options and caches stay as they were,
                // and the selection is not reset.
                game.messageBox.show(null, msg.readString(), (byte) 18);
                return;
            } else {
                // With result 2 and no text, the screen is closed instead.
                closeScreen();
                return;
            }
        } else {
            // Optional preceding system message
            if (msg.readBoolean()) {
                msg.readByte();
                // Unlike the result-2 box, this notice uses code 19 and processing carries on with
                // the body.
                game.messageBox.show(null, msg.readString(), (byte) 19);
            }
        }

        // Route to sub-handler based on dialog type.
        // Types -1..-4 are the four lists; types 1 and 2 are text/reward
        // screens and invalidate the cached task lists.
        switch (type) {
            // For types other than -4..-1, 1 and 2, no body is read, so the button count is read
            // right after the header.
            case -2:  handleTaskListAlt(subType, msg);   break;
            case -1:  handleTaskList(subType, msg);      break;
            case -3:
            case -4:  handleEventList(subType, msg);     break;
            // Types 1 and 2 drop only the task-list caches A and B; the activity caches stay.
            case  1:
                handleDialog(subType, msg);
                cachedListA = null;
                cachedListB = null;
                break;
            case  2:
                handleSubType(subType, msg);
                cachedListA = null;
                cachedListB = null;
                break;
        }
        // Done after the body because handleEventList picks its branch from the row that was acted
        // on.
        selected = 0;

        // Sub-types that may have opened a message box keep the current soft keys.
        if (message == null
                && !(type == 1 && subType == 4)
                && !(type == 1 && subType == 6)
                && !(type == 2 && subType == 2)
                && !(type == 2 && subType == 4)
                && !(type == -2 && subType == 2)
                && !(type == -2 && subType == 4)
                && !(type == -1 && subType == 1)
                && !(type == -1 && subType == 2)
                && !(type == -3 && subType == 2)
                && !(type == -3 && subType == 4)
                && !(type == -4 && subType == 1)
                && !(type == -4 && subType == 2)) {
            // Both soft keys are cleared so that this reply's slot-2 and slot-3 buttons fill them.
            // The listed type and subType pairs are the branches that can show a message box or
            // set message, and for those the previous soft keys stay. For example, a type -1
            // subType 1 reply keeps them.
            softKeyRight = null;
            softKeyLeft = null;
        }
        // Cleared on every reply that reaches this point, so a slot-2 button goes here only when
        // softKeyLeft was kept or an earlier slot-2 button in the same reply already filled it.
        extraOption = null;

        // Parse option buttons — each button has a slot, a label and an action byte.
        Vector optionList = null;
        // A count of zero or less skips the loop, leaving no menu and only the soft keys that were
        // kept.
        int buttonCount = msg.readByte();
        for (int i = 0; i < buttonCount; i++) {
            int slot = msg.readByte();
            // key holds the label that is shown, and code holds the action byte that is sent back.
            NamedFlag btn = new NamedFlag();
            btn.key = msg.readString();
            btn.code = msg.readByte();

            // A button with a slot outside 1-5 has its fields read and is then dropped, so parsing
            // stays aligned.
            switch (slot) {
                case 1:  // option menu entries
                    if (optionList == null) {
                        optionList = new Vector();
                    }
                    optionList.addElement(btn);
                    break;
                case 2:  // first one is the confirm action, a second one the extra action
                    // When the soft keys above were kept, softKeyLeft is already set, so any
                    // slot-2 button in this reply goes to extraOption.
                    if (softKeyLeft == null) {
                        softKeyLeft = btn;
                    } else {
                        extraOption = btn;
                    }
                    break;
                case 3:  // key -7 action (only first one)
                    // A kept softKeyRight also blocks any new slot-3 button.
                    if (softKeyRight == null) {
                        softKeyRight = btn;
                    }
                    break;
                case 4:
                    // A later slot-4 or slot-5 button in the same reply overwrites an earlier one.
                    keyHashOption = btn;
                    break;
                case 5:
                    keyStarOption = btn;
                    break;
            }
        }

        // show the option menu
        if (optionList != null) {
            // options and optionNames share the same order, so the index that openOption receives
            // from the menu box picks the same button.
            options = new NamedFlag[optionList.size()];
            String[] optionNames = new String[optionList.size()];
            for (int i = 0; i < optionList.size(); i++) {
                options[i] = (NamedFlag) optionList.elementAt(i);
                optionNames[i] = options[i].key;
            }
            // Code 20 opens the menu, with message (possibly null) as its prompt.
            game.messageBox.show(message, optionNames, (byte) 20);
        }

        // cache the list replies so re-opening is instant
        switch (type) {
            case -4:
                // Only subType 0 (list load) replies are cached. For example, a tab-0 task list
                // arrives as type -2 subType 0 and is stored in cachedListA.
                if (subType == 0) cachedListD = msg.toBytes();
                break;
            case -3:
                if (subType == 0) cachedListC = msg.toBytes();
                break;
            case -2:
                if (subType == 0) cachedListA = msg.toBytes();
                break;
            case -1:
                if (subType == 0) cachedListB = msg.toBytes();
                break;
        }

        // Dropping the hit boxes makes the next paint rebuild them for the new layout.
        game.buttonRects = null;
    }

    // ══════════════════════════════════════════════════════════════════
    // Sub-type handlers — each parses a specific dialog sub-type from the packet
    // ══════════════════════════════════════════════════════════════════

    /**
     * Handles sub-types for type 1 replies.
     */
    private void handleDialog(byte subType, Message msg) {
        // Used only by the sub-types that show a message box.
        GameScreen game = GameScreen.getInstance();
        switch (subType) {
            // Plain text: the title goes in the header and the wrapped lines become items.
            case 0:  // text-wrap dialog: title + text
                mode = 1;
                title = msg.readString();
                wrapText(msg.readString());
                break;
            // Unlike the type 2 summary, no item id or title is read here: the previous title
            // stays, and each reward's sprite keeps whatever a new Sprite holds.
            case 1:  // reward summary: text, exp, gold, items[count] each with {name, icon, count}
                mode = 2;
                wrapText(msg.readString());
                experience = msg.readInt();
                gold = msg.readShort();
                rewards = new Sprite[msg.readByte()];
                for (int i = 0; i < rewards.length; i++) {
                    rewards[i] = new Sprite();
                    rewards[i].label = msg.readString();
                    // Masking with 255 turns the signed icon byte into 0-255, so a byte of -1
                    // loads /image/item/255.png.
                    rewards[i].image = ImageCache.loadImage((new StringBuffer())
                            .append("/image/item/").append(msg.readByte() & 255).append(".png").toString());
                    // paint draws at most the last two digits of this count.
                    rewards[i].count = msg.readByte();
                }
                break;
            case 3:
                // Sets the prompt text only; mode and items stay as they were.
                message = msg.readString();
                break;
            case 4:
                // Code 21 box. Because type 1 subType 4 is on the exempt list, the current soft
                // keys survive.
                game.messageBox.show(null, msg.readString(), (byte) 21);
                break;
            case 6:
                // A flag byte picks between a message box (0) and the menu prompt (any other
                // value).
                if (msg.readByte() == 0) {
                    game.messageBox.show(null, msg.readString(), (byte) 21);
                } else {
                    message = msg.readString();
                }
                break;
        }
    }

    /**
     * Handles sub-types for type 2 replies.
     */
    private void handleSubType(byte subType, Message msg) {
        // Used only by the branches that show a message box.
        GameScreen game = GameScreen.getInstance();
        switch (subType) {

            // Sub-type 0: reads a byte that selects what to show —
            // reward summary (0), nothing (1) or wrapped text (2).
            case 0:
                // The branch byte decides what follows; a value outside 0-2 reads nothing more.
                switch (msg.readByte()) {
                    case 0:  // reward summary: title, text, exp, gold, items[count] each with {id, name, icon, count}
                        mode = 2;
                        title = msg.readString();
                        wrapText(msg.readString());
                        experience = msg.readInt();
                        gold = msg.readShort();
                        rewards = new Sprite[msg.readByte()];
                        for (int i = 0; i < rewards.length; i++) {
                            rewards[i] = new Sprite();
                            // The item id is later sent as the extra byte when the reward is
                            // confirmed with the left soft key.
                            rewards[i].sprite = msg.readByte();                         // item id
                            rewards[i].label = msg.readString();              // item text
                            rewards[i].image = ImageCache.loadImage((new StringBuffer())
                                    .append("/image/item/").append(msg.readByte() & 255).append(".png").toString());
                            rewards[i].count = msg.readByte();                      // amount
                        }
                        break;
                    // Mode, title and items keep their previous values.
                    case 1:  // nothing to show
                        break;
                    case 2:  // text-wrap dialog: title + text
                        mode = 1;
                        title = msg.readString();
                        wrapText(msg.readString());
                        break;
                }
                return;
            case 1:  // simple message (no mode override)
                // No mode change; the text only serves as the option-menu prompt and keeps the
                // soft keys.
                message = msg.readString();
                return;
            case 2: {  // message box
                game.messageBox.show(null, msg.readString(), (byte) 21);
                return;
            }
            // Nothing is read, so the button list follows right away.
            case 3:
                return;
            case 4:
                if (msg.readByte() == 0) {
                    game.messageBox.show(null, msg.readString(), (byte) 21);
                } else {
                    message = msg.readString();
                }
                break;
        }
    }

    /**
     * Task list handler for type -1.
     */
    private void handleTaskList(byte mode, Message msg) {
        GameScreen game = GameScreen.getInstance();
        // The switch is on the subType passed in, not on the screen's mode field.
        switch (mode) {
            case 0: {  // load task list — each item: taskId, categoryLabel, name, count, description
                this.mode = 0;
                // The category byte counts from 1, so it is reduced by 1 to index these six
                // labels; a byte outside 1-6 throws ArrayIndexOutOfBoundsException.
                String[] categories = new String[]{
                        "(Dòng chính)", "(Mở rộng)", "(Daily)", "(Copy)", "(Sự kiện)", "(Ring)"
                };
                items = new TaskEntry[msg.readByte()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new TaskEntry();
                    items[i].id = msg.readInt();                            // task id
                    items[i].label = categories[msg.readByte() - 1];        // category label
                    items[i].name = msg.readString();                       // task name
                    items[i].count = msg.readByte();                        // shown in brackets after the name
                    items[i].text = msg.readString();                       // description
                    // The count is added after the name, so a name "A" with count 3 becomes
                    // "A[3]".
                    items[i].name = (new StringBuffer()).append(items[i].name)
                            .append("[").append(items[i].count).append("]").toString();
                }
                return;
            }
            // Here subType 1 shows a box, while on type -2 it sets the prompt text.
            case 1:  // message box
                game.messageBox.show(null, msg.readString(), (byte) 21);
                return;
            case 2:
                // Same flag rule as the other handlers: 0 shows a box, anything else becomes the
                // prompt.
                if (msg.readByte() == 0) {
                    game.messageBox.show(null, msg.readString(), (byte) 21);
                } else {
                    message = msg.readString();
                }
                break;
        }
    }

    /**
     * Task list handler for type -2.
     */
    private void handleTaskListAlt(byte mode, Message msg) {
        GameScreen game = GameScreen.getInstance();
        switch (mode) {
            case 0: {  // load tasks — each item: taskId, categoryLabel, name, count, done, text
                this.mode = 0;
                String[] categories = new String[]{
                        "(Dòng chính)", "(Mở rộng)", "(Daily)", "(Copy)", "(Sự kiện)", "(Ring)"
                };
                items = new TaskEntry[msg.readByte()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new TaskEntry();
                    items[i].id = msg.readInt();
                    items[i].label = categories[msg.readByte() - 1];
                    items[i].name = msg.readString();
                    items[i].count = msg.readByte();
                    // A done flag of 1 replaces the category label with the completed label.
                    if (msg.readByte() == 1) items[i].label = "Hoàn thành";
                    items[i].text = msg.readString();
                    items[i].name = (new StringBuffer()).append(items[i].name)
                            .append("[").append(items[i].count).append("]").toString();
                }
                // On first load, if the list is empty, switch to the other tab
                if (items.length == 0 && firstLoad) {
                    onKeyTaskList(-4);
                }
                // Cleared after any type -2 list load, so the automatic tab switch can only happen
                // on the first one.
                firstLoad = false;
                return;
            }
            case 1:  // simple message
                message = msg.readString();
                return;
            case 2: {
                game.messageBox.show(null, msg.readString(), (byte) 21);
                return;
            }
            case 3:
                return;
            case 4:
                if (msg.readByte() == 0) {
                    game.messageBox.show(null, msg.readString(), (byte) 21);
                } else {
                    message = msg.readString();
                }
                break;
        }
    }

    /**
     * Activity list handler (type -3, -4).
     */
    private void handleEventList(byte mode, Message msg) {
        GameScreen game = GameScreen.getInstance();
        // Only subType 0 builds the list; every other subType depends on the row that is currently
        // selected.
        if (mode == 0) {
            // Load list — each item: id, categoryLabel, name, count,
            // status flag, optional completion status, description
            this.mode = 0;
            String[] categories = new String[]{
                    "(Dòng chính)", "(Mở rộng)", "(Daily)", "(Copy)", "(Sự kiện)", "(Ring)"
            };
            items = new TaskEntry[msg.readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new TaskEntry();
                items[i].id = msg.readInt();
                items[i].label = categories[msg.readByte() - 1];
                items[i].name = msg.readString();
                items[i].count = msg.readByte();
                // A status byte of 1 means one more byte follows: 1 gives the completed label, and
                // anything else gives the not-finished label. The description is read in both
                // cases.
                items[i].hasStatus = msg.readByte() == 1;
                if (items[i].hasStatus) {
                    if (msg.readByte() == 1) {
                        items[i].label = "Hoàn thành";
                    } else {
                        items[i].label = "Chưa xong";
                    }
                    items[i].text = msg.readString();
                } else {
                    items[i].text = msg.readString();
                }
                items[i].name = (new StringBuffer()).append(items[i].name)
                        .append("[").append(items[i].count).append("]").toString();
            }
        } else if (selected < items.length && items[selected].hasStatus) {
            // Selected row carries a status
            switch (mode) {
                case 0:
                    return;
                case 1:  // simple message
                    message = msg.readString();
                    return;
                case 2:
                    game.messageBox.show(null, msg.readString(), (byte) 21);
                    return;
                case 3:
                    return;
                case 4:
                    if (msg.readByte() == 0) {
                        game.messageBox.show(null, msg.readString(), (byte) 21);
                    } else {
                        message = msg.readString();
                    }
                    return;
            }
        } else {
            // Selected row without a status
            switch (mode) {
                case 0:
                    return;
                case 1:
                    // In this branch subType 1 shows a box, and the 0-or-text flag comes with
                    // subType 2 instead of 4.
                    game.messageBox.show(null, msg.readString(), (byte) 21);
                    return;
                case 2:
                    if (msg.readByte() == 0) {
                        game.messageBox.show(null, msg.readString(), (byte) 21);
                    } else {
                        message = msg.readString();
                    }
                    return;
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // Public control API
    // ══════════════════════════════════════════════════════════════════

    /** Sends the action of the chosen option-menu entry. */
    public final void openOption(int optionIndex) {
        // The index comes from the option-menu box; -128 in the last byte means no extra data.
        sendRequest(requestId, type, options[optionIndex].code, (byte) -128);
    }

    /** Sends the action of the extra button. */
    public final void openExtra() {
        if (extraOption != null) {
            sendRequest(requestId, type, extraOption.code, (byte) -128);
        } else {
            System.out.println("\n\n\n\ndoSomeThing\n\n\n\n\n\nFuck\n\n\n\n\n\n\n\n\n\n");
        }
    }

    /**
     * Wraps long dialog text into individual line items.
     */
    private void wrapText(String text) {
        // Lines are wrapped 15 pixels narrower than the screen. Each becomes a row item, and
        // handleReply resets the scroll state.
        String[] lines = UiRenderer.wrapText(text,
                GameScreen.getScreenWidth() - 15, UiConfig.font);
        // The old items are replaced, and each new row holds only a text line; name and label stay
        // null.
        items = new TaskEntry[lines.length];
        for (int i = 0; i < lines.length; i++) {
            items[i] = new TaskEntry();
            items[i].text = lines[i];
        }
    }

    /**
     * Sends a packet 10201 request and marks the screen busy.
     *
     * @param requestId  the request being replied to
     * @param type       dialog type
     * @param action     button action
     * @param extra      extra data byte (-128 = none)
     */
    private static void sendRequest(int requestId, byte type, byte action, byte extra) {
        GameScreen game = GameScreen.getInstance();
        // The field order here (request id, type, action, extra) is what the packet 10201 reply
        // handling expects to echo back.
        Message packet = GameClientBase.newPacket(10201);
        packet.writeInt(requestId);
        packet.writeByte(type);
        packet.writeByte(action);
        packet.writeByte(extra);
        game.gameLogic.sendPacket(packet);
        // Set after sending. Until handleReply clears it, onKey and onPointer return at once and
        // paint draws the waiting overlay.
        GameScreen.waitingReply = true;
    }

    /**
     * Requests the list for the current tab from the server.
     * Uses the cached reply if available to avoid redundant requests.
     *
     * @param received true for the task lists, false for the activity lists
     */
    public final void requestList(boolean received) {
        // Remembered so that tab switches in onKeyTaskList reload the same pair of lists.
        this.received = received;
        // With items null, onKeyTaskList ignores keys and paint skips the list until the reply
        // arrives.
        items = null;
        // The old list's '#' and '*' actions are dropped so they cannot act on the new list.
        keyStarOption = null;
        keyHashOption = null;

        if (this.received) {
            // Task lists (type -2 for tab 0, type -1 for tab 1)
            if (tab == 0) {
                if (cachedListA == null) {
                    // A fresh list request carries id 0 and action 0.
                    sendRequest(0, (byte) -2, (byte) 0, (byte) -128);
                } else {
                    // The cache replay runs at once through handleReply, without the busy flag.
                    // For example, with received true, tab 1 and cachedListB set, the list is
                    // rebuilt before this method returns.
                    handleReply(new Message(0, cachedListA));
                }
            } else if (cachedListB == null) {
                sendRequest(0, (byte) -1, (byte) 0, (byte) -128);
            } else {
                handleReply(new Message(0, cachedListB));
            }
        } else {
            // Activity lists (type -3 for tab 0, type -4 for tab 1)
            if (tab == 0) {
                if (cachedListC == null) {
                    sendRequest(0, (byte) -3, (byte) 0, (byte) -128);
                } else {
                    handleReply(new Message(0, cachedListC));
                }
            } else if (cachedListD == null) {
                sendRequest(0, (byte) -4, (byte) 0, (byte) -128);
            } else {
                handleReply(new Message(0, cachedListD));
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // Input handling
    // ══════════════════════════════════════════════════════════════════

    /**
     * Main input dispatcher — routes key events for the active mode.
     */
    public final void onKey(int key) {
        // Keys are ignored while a request is waiting for its reply.
        if (GameScreen.waitingReply) return;

        // A mode of -1 (before any body has set it) falls through to the default branch.
        switch (mode) {
            case 0:
                onKeyTaskList(key);
                return;

            case 1:  // dialog — scroll text
                // In the text modes, selected marks the last visible line, because paint draws
                // from selected + 1 - visibleCount.
                if (items != null) {
                    switch (key) {
                        case -7:
                            if (softKeyRight != null) {
                                if (softKeyRight.code == -1) {
                                    closeScreen();
                                } else {
                                    // Sent with this screen's requestId, unlike the list keys,
                                    // which send the row id.
                                    sendRequest(requestId, type, softKeyRight.code, (byte) -128);
                                }
                            }
                            break;
                        case -6:
                        case -5:
                            if (softKeyLeft != null) {
                                sendRequest(requestId, type, softKeyLeft.code, (byte) -128);
                            }
                            break;
                        case -2:  // scroll down
                            // Scrolling only happens when the text overflows. With 10 lines and
                            // visibleCount 6, paint first sets selected to 5, and down moves it up
                            // to 9.
                            if (visibleCount < items.length && selected < items.length - 1) {
                                selected++;
                            }
                            break;
                        case -1:  // scroll up
                            // Up stops once selected is back at visibleCount - 1, which is the
                            // first full page.
                            if (visibleCount < items.length && selected > visibleCount - 1) {
                                selected--;
                            }
                            break;
                        case 35:  // # key
                            if (keyHashOption != null) {
                                sendRequest(requestId, type, keyHashOption.code, (byte) -128);
                            }
                            break;
                        case 42:  // * key
                            if (keyStarOption != null) {
                                sendRequest(requestId, type, keyStarOption.code, (byte) -128);
                            }
                            break;
                        default:
                            System.out.println((new StringBuffer()).append("--showText_key()-default = ").append(key).toString());
                            break;
                    }
                }
                return;

            case 2:  // reward summary
            case 3:  // reward choice
                if (items != null) {
                    switch (key) {
                        case -7:
                            if (softKeyRight != null) {
                                if (softKeyRight.code == -1) {
                                    closeScreen();
                                } else {
                                    sendRequest(requestId, type, softKeyRight.code, (byte) -128);
                                }
                            }
                            break;
                        case -6:
                        case -5:
                            if (softKeyLeft != null) {
                                // When rewards exist, the selected reward's id goes in the extra
                                // byte; otherwise -128.
                                sendRequest(requestId, type, softKeyLeft.code,
                                        rewards != null && rewards.length > 0 ? rewards[tab].sprite : (byte) -128);
                            }
                            break;
                        case -4:  // right → next reward
                            if (rewards != null && rewards.length > 0) {
                                // Wraps around: with 3 rewards, tab 2 goes to 0.
                                tab = (tab + 1) % rewards.length;
                            }
                            break;
                        case -3:  // left → previous reward
                            if (rewards != null && rewards.length > 0) {
                                // Adding rewards.length keeps the value positive: with 3 rewards,
                                // tab 0 gives (0 + 3 - 1) % 3 = 2.
                                tab = (tab + rewards.length - 1) % rewards.length;
                            }
                            break;
                        case -2:  // scroll down
                            if (visibleCount < items.length && selected < items.length - 1) {
                                selected++;
                            }
                            break;
                        case -1:  // scroll up
                            if (visibleCount < items.length && selected > visibleCount - 1) {
                                selected--;
                            }
                            break;
                        case 35:
                            if (keyHashOption != null) {
                                sendRequest(requestId, type, keyHashOption.code, (byte) -128);
                            }
                            break;
                        case 42:
                            if (keyStarOption != null) {
                                sendRequest(requestId, type, keyStarOption.code, (byte) -128);
                            }
                            break;
                    }
                }
                return;

            default:
                if (key == -5 || key == -6 || key == -7) {
                    // Before any content mode is set, the confirm and back keys just close the
                    // screen.
                    closeScreen();
                }
                break;
        }
    }

    /**
     * Pointer handler.
     */
    public final void onPointer(int px, int py) {
        // Taps are ignored while a request is waiting.
        if (GameScreen.waitingReply) return;

        // Handle '#' and '*' action buttons (drawn in the footer strip)
        if (items != null && items.length > 0 && (keyStarOption != null || keyHashOption != null)) {
            // The footer buttons sit 3 pixels above the soft-key strip and are as tall as the
            // soft-key image.
            int footerY = GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 3;
            // Width of one footer button; big screens use wider buttons.
            int halfW = GameScreen.bigScreen ? 41 : 31;

            // With both actions present, '*' covers the strip just left of the screen centre and
            // '#' the strip just right of it; with width 240 and halfW 31, '*' starts at x 89 and
            // '#' at x 120.
            if (keyStarOption != null && keyHashOption != null) {
                // Both star & hash buttons present: check which half was tapped
                if (keyStarOption != null
                        && UiRenderer.isInsideRect(px, py, (GameScreen.getScreenWidth() >> 1) - halfW,
                        footerY, halfW, ImageCache.softKeyImage.getHeight())) {
                    // Taps are routed through onKey, so the same mode and row checks apply as for
                    // the physical keys.
                    onKey(42);  // '*' key
                    return;
                }
                if (keyHashOption != null
                        && UiRenderer.isInsideRect(px, py, GameScreen.getScreenWidth() >> 1, footerY, halfW, ImageCache.softKeyImage.getHeight())) {
                    onKey(35);  // '#' key
                    return;
                }
            } else if (keyStarOption != null) {
                // Subtraction binds tighter than the shift, so a single button is centred: (240 -
                // 31) >> 1 = 104.
                if (UiRenderer.isInsideRect(px, py, GameScreen.getScreenWidth() - halfW >> 1, footerY, halfW, ImageCache.softKeyImage.getHeight())) {
                    onKey(42);  // '*' key
                    return;
                }
            } else if (keyHashOption != null
                    && UiRenderer.isInsideRect(px, py, GameScreen.getScreenWidth() - halfW >> 1, footerY, halfW, ImageCache.softKeyImage.getHeight())) {
                onKey(35);  // '#' key
                return;
            }
        }

        GameScreen game = GameScreen.getInstance();
        switch (mode) {
            case 0:  // handle tab switches
                // A tap in the header row picks a tab by screen half; with width 240, px 150 gives
                // tab 1. Any tab other than the current one sends -3, which toggles between the
                // two tabs.
                if (py < UiConfig.lineHeight) {
                    int clickedTab = px / (GameScreen.getScreenWidth() >> 1);
                    if (clickedTab != tab) {
                        onKey(-3);
                    }
                } else {
                    int slot = 0;
                    // The hit boxes come from paint; the loop ends when they are missing or when
                    // no box contains the tap.
                    while (game.buttonRects != null) {
                        if (slot >= game.buttonRects.length) {
                            return;
                        }
                        if (UiRenderer.isInsideRect(px, py, game.buttonRects[slot][0], game.buttonRects[slot][1],
                                game.buttonRects[slot][2], game.buttonRects[slot][3])) {
                            // The tapped box index is compared with scrollOffset and turned into
                            // key presses. For example, scrollOffset 2 and box 4 send -2 twice,
                            // and tapping box 2 confirms with -5.
                            if (slot < scrollOffset) {
                                for (int i = 0; i < scrollOffset - slot; i++) {
                                    GameScreen.getInstance().keyPressed(-1);
                                }
                            } else if (slot > scrollOffset) {
                                for (int i = 0; i < slot - scrollOffset; i++) {
                                    GameScreen.getInstance().keyPressed(-2);
                                }
                            } else {
                                GameScreen.getInstance().keyPressed(-5);
                            }
                            return;
                        }
                        slot++;
                    }
                }
                return;

            case 1:  // dialog — close handled by key events
                return;

            case 3:  // reward choice — select between reward items
                // The first tap on a reward selects it, and a second tap on the same reward
                // confirms it with -5.
                if (game.buttonRects == null) return;
                for (int i = 0; i < game.buttonRects.length; i++) {
                    if (UiRenderer.isInsideRect(px, py, game.buttonRects[i][0], game.buttonRects[i][1],
                            game.buttonRects[i][2], game.buttonRects[i][3])) {
                        if (tab != i) {
                            tab = i;
                            return;
                        }
                        GameScreen.getInstance().keyPressed(-5);
                        return;
                    }
                }
                return;

            case 2:  // reward summary — same selection handling
                if (game.buttonRects == null) return;
                for (int i = 0; i < game.buttonRects.length; i++) {
                    if (UiRenderer.isInsideRect(px, py, game.buttonRects[i][0], game.buttonRects[i][1],
                            game.buttonRects[i][2], game.buttonRects[i][3])) {
                        if (tab != i) {
                            tab = i;
                            return;
                        }
                        GameScreen.getInstance().keyPressed(-5);
                        return;
                    }
                }
                return;
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // Rendering
    // ══════════════════════════════════════════════════════════════════

    public final void paint(Graphics g) {
        // The whole screen is filled before the panels are drawn on top.
        g.setColor(5995907);  // background
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // header bar
        int w = GameScreen.getScreenWidth();
        int headerH = UiConfig.lineHeight;
        // The title-bar image is tiled across the header row, which is one lineHeight tall.
        UiRenderer.drawTiledImage(0, 0, w, headerH, ImageCache.titleBar, 0, 0,
                ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
        int y = 0 + headerH;

        // In list and reward modes, the upper half gets its own panel
        switch (mode) {
            case 0:
            case 2:
            case 3:
                // The upper panel takes half the height between the header and the soft-key strip
                // (image height + 6). For a 320-pixel screen with lineHeight 20 and a 20-pixel
                // soft-key image, that is (320 - 20 - 26) >> 1 = 137.
                int h = (GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6)) >> 1;
                UiRenderer.drawTiledImage(0, y, w, h, ImageCache.panelTile, 0, 0,
                        ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
                // Moving down by h - 1 makes the two panels overlap by one pixel.
                y += h - 1;
                break;
        }

        // content panel
        int panelY = y;
        // In mode 1 this single panel covers everything from the header to the soft-key strip.
        int panelH = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6);
        UiRenderer.drawTiledImage(0, panelY, w, panelH, ImageCache.panelTile, 0, 0,
                ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);

        // draw content per mode
        switch (mode) {
            case 0: {  // Task list with 2 tabs
                // The tab image is drawn under the active tab's half of the header.
                int tabW = GameScreen.getScreenWidth() >> 1;
                int tabH = UiConfig.lineHeight;
                UiRenderer.drawTiledImage(0 + tabW * tab, 0, tabW, tabH, ImageCache.tabImage,
                        0, 0, ImageCache.tabImage.getWidth(), ImageCache.tabImage.getHeight(), g);

                // tab 0 label
                g.setColor(tab == 0 ? 16777215 : 592137);
                // The tab labels are centred at one quarter and three quarters of the width, and
                // the two colours swap according to which tab is active.
                g.drawString(received ? "Nhận được danh sách công việc" : "Hôm nay của danh sách",
                        GameScreen.getScreenWidth() >> 2, 1, Graphics.TOP | Graphics.HCENTER);
                // tab 1 label
                g.setColor(tab == 0 ? 592137 : 16777215);
                g.drawString(received ? "Danh sách công việc có thể được truy cập"
                                : "Danh sách các hoạt động vào ngày mai",
                        GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() >> 2),
                        1, Graphics.TOP | Graphics.HCENTER);

                // The list starts again just below the header, inside the upper panel.
                y = 0 + UiConfig.lineHeight;

                int contentW = GameScreen.getScreenWidth();
                if (items != null) {
                    g.setColor(0);
                    int contentH = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6);
                    // The list uses only the upper half of the content area; the lower half shows
                    // the selected row's description.
                    int padY = (contentH) >> 1;
                    if (visibleCount == -1) {
                        // Computed once per reply, since handleReply resets it to -1. The count
                        // uses a pitch of UiConfig.lineHeight - 1, so padY 135 with UiConfig.lineHeight 20 gives 125
                        // / 19 = 6 rows.
                        visibleCount = (padY - 10) / (UiConfig.lineHeight - 1);
                    }
                    // create hit boxes for the list items
                    GameScreen gs = GameScreen.getInstance();
                    boolean hitBoxesCreated = false;
                    // Hit boxes are built only when pointer events are supported and none exist.
                    // handleReply clears them, so the first paint after each reply builds them.
                    if (gs.buttonRects == null && GameScreen.pointerEventsSupported) {
                        gs.buttonRects = new int[visibleCount][4];
                        hitBoxesCreated = true;
                    }
                    // The leftover pixels are split to centre the rows: with padY 135 and a pitch
                    // of 19, 125 % 19 = 11, and 11 >> 1 = 5 extra pixels.
                    int rowY = y + 5 + ((padY - 10) % (UiConfig.lineHeight - 1) >> 1);
                    // Drawing starts at the window's first row, clamped at 0.
                    int start = selected - scrollOffset;
                    if (start < 0) start = 0;
                    for (int i = start; i < start + visibleCount && i < items.length; i++) {
                        // The name gets the width left after a 25-pixel indent and the label,
                        // which is right-aligned 12 pixels from the edge.
                        int textWidth = contentW - 12 - UiConfig.font.stringWidth(items[i].label) - 25;
                        if (i == selected) {
                            // highlighted selection
                            UiRenderer.drawPanel(21, rowY, contentW - 30, UiConfig.lineHeight - 2, g);
                            UiRenderer.drawCursor(6, rowY + 3, g);
                            g.setColor(0);
                            // The selected row is clipped only when it is too wide; other rows are
                            // clipped with setClip, and the full-screen clip is then restored.
                            if (UiConfig.font.stringWidth(items[i].name) > textWidth) {
                                UiRenderer.drawClippedString(items[i].name, 25, rowY, textWidth, g);
                            } else {
                                UiRenderer.drawColoredString(items[i].name, 25, rowY, 0, g);
                            }
                        } else {
                            // clipped row text
                            g.setClip(25, rowY, textWidth, UiConfig.lineHeight - 2);
                            UiRenderer.drawColoredString(items[i].name, 25, rowY, 0, g);
                            g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                        }
                        // Hit boxes are stored by item index.
                        if (hitBoxesCreated) {
                            gs.buttonRects[i][0] = 21;
                            gs.buttonRects[i][1] = rowY;
                            gs.buttonRects[i][2] = contentW - 30;
                            gs.buttonRects[i][3] = UiConfig.lineHeight - 2;
                        }
                        g.drawString(items[i].label, contentW - 12 - UiConfig.font.stringWidth(items[i].label), rowY, Graphics.TOP | Graphics.LEFT);
                        rowY += UiConfig.lineHeight;
                    }
                    // The scroll thumb appears only when there are more rows than fit.
                    if (visibleCount < items.length) {
                        UiRenderer.drawScrollThumb(contentW + 0 - 8, UiConfig.lineHeight + 8, 7, padY - 16,
                                selected, items.length, g);
                    }
                    // The selected row's description fills the lower half, 5 pixels below where it
                    // starts.
                    if (selected < items.length) {
                        int remainH = GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6);
                        int halfH = remainH >> 1;
                        int textY = UiConfig.lineHeight + halfH;
                        g.setColor(0);
                        UiRenderer.drawScrollList(items[selected].text, 8, textY + 5, contentW - 16,
                                halfH - 10, g);
                    }
                }
                break;
            }
            case 1: {  // dialog — scrollable text
                int headerHeight = UiConfig.lineHeight;
                if (title != null) {
                    g.setColor(6099336);
                    UiRenderer.drawColoredString(title, 8, 1, 6099336, g);
                }
                if (items != null) {
                    int contentW = GameScreen.getScreenWidth();
                    int contentH = GameScreen.getScreenHeight() - headerHeight - (ImageCache.softKeyImage.getHeight() + 6);
                    if (visibleCount == -1) {
                        // Text mode uses the whole content height for lines, not just half.
                        visibleCount = (contentH - 10) / (UiConfig.lineHeight - 1);
                    }
                    int rowY = headerHeight + 5 + ((contentH - 10) % (UiConfig.lineHeight - 1) >> 1);
                    // A selected value of 0 means new text, so the view jumps to the last line of
                    // the first page; with visibleCount 6 and 4 lines, selected becomes 3.
                    if (selected == 0) {
                        selected = Math.min(visibleCount - 1, items.length - 1);
                    }
                    int start = selected + 1 - visibleCount;
                    if (start < 0) start = 0;
                    g.setColor(0);
                    for (int i = start; i < start + visibleCount && i < items.length; i++) {
                        UiRenderer.drawColoredString(items[i].text, 8, rowY, 0, g);
                        rowY += UiConfig.lineHeight;
                    }
                    if (visibleCount < items.length) {
                        // The thumb position and range count pages beyond the first: position
                        // selected - visibleCount + 1 out of items.length - visibleCount.
                        UiRenderer.drawScrollThumb(contentW + 0 - 8, UiConfig.lineHeight + 8, 7, contentH - 16,
                                selected - visibleCount + 1, items.length - visibleCount, g);
                    }
                }
                break;
            }
            case 2:
            case 3: {  // reward summary
                int headerHeight = UiConfig.lineHeight;
                if (title != null) {
                    g.setColor(6099336);
                    UiRenderer.drawColoredString(title, 8, 1, 6099336, g);
                }
                if (items != null) {
                    int contentW = GameScreen.getScreenWidth();
                    int contentH = GameScreen.getScreenHeight() - headerHeight - (ImageCache.softKeyImage.getHeight() + 6);
                    // In reward modes the text only gets the upper half; the lower half holds the
                    // rewards.
                    int padY = contentH >> 1;
                    if (visibleCount == -1) {
                        visibleCount = (padY - 10) / (UiConfig.lineHeight - 1);
                    }
                    int rowY = headerHeight + 5 + ((padY - 10) % (UiConfig.lineHeight - 1) >> 1);
                    if (selected == 0) {
                        selected = Math.min(visibleCount - 1, items.length - 1);
                    }
                    int start = selected + 1 - visibleCount;
                    if (start < 0) start = 0;
                    g.setColor(0);
                    for (int i = start; i < start + visibleCount && i < items.length; i++) {
                        UiRenderer.drawColoredString(items[i].text, 8, rowY, 0, g);
                        rowY += UiConfig.lineHeight;
                    }
                    if (visibleCount < items.length) {
                        UiRenderer.drawScrollThumb(contentW + 0 - 8, UiConfig.lineHeight + 8, 7, padY - 16,
                                selected, items.length, g);
                    }
                    int remainH = GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6);
                    // The reward area starts 7 pixels into the lower half, plus 5 on big screens.
                    int contentY = UiConfig.lineHeight + (remainH >> 1) + 7;
                    if (GameScreen.bigScreen) {
                        contentY += 5;
                    }
                    if (mode == 3) {
                        g.setColor(0);
                        // Only mode 3 shows the prompt to choose, and it pushes the rewards down
                        // by one line.
                        g.drawString("Hãy lựa chọn các giải thưởng sau",
                                GameScreen.getScreenWidth() >> 1, contentY, Graphics.TOP | Graphics.HCENTER);
                        contentY += UiConfig.lineHeight;
                    }
                    g.setColor(6099336);
                    // The label is raised by half the gap between the line height and the digit
                    // height so it lines up with the digits; with lineHeight 20 and 10-pixel
                    // digits, it moves up 5 pixels.
                    g.drawString("Kinh nghi\u00ea\u0323m", 8, contentY - (UiConfig.lineHeight - ImageCache.digitImage.getHeight() >> 1),
                            Graphics.TOP | Graphics.LEFT);
                    // Dividing by 11 gives one glyph's width in the digit strip.
                    UiRenderer.drawNumberImages(experience, (9 + UiConfig.font.stringWidth("Kinh nghi\u00ea\u0323m")), contentY,
                            ImageCache.digitImage, ImageCache.digitImage.getWidth() / 11, g, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(ImageCache.iconImage, GameScreen.getScreenWidth() >> 1, contentY, Graphics.TOP | Graphics.LEFT);
                    UiRenderer.drawNumberImages(gold,
                            (GameScreen.getScreenWidth() >> 1) + ImageCache.iconImage.getWidth() + 1,
                            contentY, ImageCache.digitImage, ImageCache.digitImage.getWidth() / 11, g, Graphics.TOP | Graphics.LEFT);
                    if (rewards != null && rewards.length > 0) {
                        int itemWidth = rewards[0].image.getWidth();
                        // The width is split into four icon widths and five gaps: a width of 240
                        // with 24-pixel icons gives (240 - 96) / 5 = 28.
                        int gap = (GameScreen.getScreenWidth() - (itemWidth << 2)) / 5;
                        contentY += UiConfig.lineHeight;
                        int startX = gap;
                        GameScreen gs = GameScreen.getInstance();
                        boolean hitBoxesCreated = false;
                        if (gs.buttonRects == null && GameScreen.pointerEventsSupported) {
                            gs.buttonRects = new int[rewards.length][4];
                            hitBoxesCreated = true;
                        }
                        // Each icon moves right by the gap plus its own width, starting one gap
                        // from the left.
                        for (int i = 0; i < rewards.length; i++) {
                            g.drawImage(rewards[i].image, startX, contentY, Graphics.TOP | Graphics.LEFT);
                            if (rewards[i].count > 0) {
                                // Digits are 5-pixel slices of numberImage, placed bottom-right
                                // within a 16-pixel corner. A count of 23 draws the tens 2 from
                                // offset 10 at x + 6 and the ones 3 from offset 15 at x + 11;
                                // counts over 99 show only their last two digits.
                                if (rewards[i].count > 9) {
                                    UiRenderer.drawImageRegion(startX + 16 - 10,
                                            contentY + 16 - ImageCache.numberImage.getHeight(),
                                            ImageCache.numberImage, 5 * (rewards[i].count / 10 % 10),
                                            0, 5, ImageCache.numberImage.getHeight(), g);
                                }
                                UiRenderer.drawImageRegion(startX + 16 - 5,
                                        contentY + 16 - ImageCache.numberImage.getHeight(),
                                        ImageCache.numberImage, 5 * (rewards[i].count % 10), 0, 5,
                                        ImageCache.numberImage.getHeight(), g);
                            }
                            // tab marks the selected reward, framed 2 pixels outside the icon.
                            if (i == tab) {
                                UiRenderer.drawMiniCorners(startX - 2, contentY - 2,
                                        rewards[i].image.getWidth() + 3, rewards[i].image.getHeight() + 3, g);
                            }
                            // Each hit box matches the corner frame, so onPointer selects exactly
                            // the framed area.
                            if (hitBoxesCreated) {
                                gs.buttonRects[i][0] = startX - 2;
                                gs.buttonRects[i][1] = contentY - 2;
                                gs.buttonRects[i][2] = rewards[i].image.getWidth() + 3;
                                gs.buttonRects[i][3] = rewards[i].image.getHeight() + 3;
                            }
                            startX += gap + rewards[i].image.getWidth();
                        }
                        contentY += 20;
                        if (GameScreen.bigScreen) {
                            contentY += 5;
                        }
                        int descH = GameScreen.getScreenHeight() - contentY - (ImageCache.softKeyImage.getHeight() + 6) - 6;
                        g.setColor(0);
                        // The selected reward's label is shown as its description below the icons.
                        UiRenderer.drawScrollList(rewards[tab].label, 8, contentY,
                                GameScreen.getScreenWidth() - 16, descH, g);
                    }
                }
                break;
            }
            default: {
                // Before any content mode is set, only the right soft-key label is shown.
                UiRenderer.drawNameTags(null, "Quay trở lại", g);
                break;
            }
        }

        // action button markers (★/# shown in footer)
        if ((received || mode != 0 || tab != 1)
                && items != null && items.length > 0 && (keyStarOption != null || keyHashOption != null)) {
            ImageCache.softKeyImage.getHeight();
            // The markers are hidden on tab 1 of the activity lists in mode 0 and when there are
            // no rows or no '#'/'*' action.
            if (keyStarOption != null && keyHashOption != null) {
                // Both buttons: ★ and #
                if (received || items != null && selected < items.length && items[selected].hasStatus) {
                    UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 0, 24, g);
                }
                UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 1, 20, g);
            } else if (keyStarOption != null) {
                UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 0, 17, g);
            } else if (keyHashOption != null) {
                UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 1, 17, g);
            }
        }

        // softkeys
        UiRenderer.drawNameTags(softKeyLeft == null ? null : softKeyLeft.key,
                softKeyRight == null ? null : softKeyRight.key, g);

        // While a request is waiting, an overlay is drawn over everything else.
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // Internal: task list key handling
    // ══════════════════════════════════════════════════════════════════

    /**
     * Handles key input for the task list screen (mode 0).
     */
    private void onKeyTaskList(int key) {
        // items is null between requestList and the reply, so keys do nothing until then.
        if (items == null) return;

        switch (key) {
            case -7:
                if (softKeyRight != null) {
                    if (softKeyRight.code == -1) {
                        closeScreen();
                    } else {
                        sendRequest(requestId, type, softKeyRight.code, (byte) -128);
                    }
                }
                break;
            case -6:
            case -5:
                // On tab 1 of the activity lists, confirm only shows a notice and sends nothing.
                if (!received && tab == 1) {
                    GameScreen.getInstance().messageBox.show(null, "Các hoạt động đã không bắt đầu.", (byte) 19);
                } else if (selected < items.length) {
                    // The selected row's id is sent in the request-id field instead of the reply's
                    // requestId.
                    sendRequest(items[selected].id, type, softKeyLeft.code, (byte) -128);
                }
                break;
            case -4:
            case -3:  // switch tabs
                // Both left and right toggle between tabs 0 and 1 and reload the matching list.
                tab = (tab + 1) % 2;
                requestList(received);
                break;
            case -2:  // scroll down
                if (selected < items.length - 1) {
                    selected++;
                    // scrollOffset grows up to visibleCount - 1 and then stays there, so the
                    // window scrolls. With visibleCount 6, the sixth down press gives selected 6
                    // and offset 5, and drawing starts at row 1.
                    if (scrollOffset < visibleCount - 1) {
                        scrollOffset++;
                    }
                }
                break;
            case -1:  // scroll up
                if (selected > 0) {
                    selected--;
                    // Going up, the offset shrinks to 0 first, and after that the window scrolls
                    // up.
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                }
                break;
            case 35:  // # key
                // '#' is blocked on tab 1 of the activity lists and needs a selected row.
                if ((received || tab != 1) && selected < items.length && keyHashOption != null) {
                    sendRequest(items[selected].id, type, keyHashOption.code, (byte) -128);
                }
                break;
            case 42:  // * key
                if ((received || tab != 1) && selected < items.length && keyStarOption != null) {
                    // '*' also needs the task lists or a selected row that has a status, the same
                    // rule paint uses for the star marker.
                    if (received || (items != null && selected < items.length && items[selected].hasStatus)) {
                        sendRequest(items[selected].id, type, keyStarOption.code, (byte) -128);
                    }
                }
                break;
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // Close
    // ══════════════════════════════════════════════════════════════════

    /** Leaves the task screen. */
    public static void closeScreen() {
        GameScreen gs = GameScreen.getInstance();
        // The game state is set before releaseTaskListScreen runs.
        gs.setGameState((byte) 30);
        gs.releaseTaskListScreen();
    }
}
