/*
 * Builds one reusable MIDP input form that serves many different text-entry dialogs, each picked
 * by a numeric mode. setMode rebuilds the form's items for that mode, makes the form current on
 * the game's display and sets game.formShown. When the user picks a command, the form checks the
 * fields for the current mode. On bad input it shows an error at the top and stays open; otherwise
 * it stores the values in saveData or a panel, or sends a packet through game.sendPacket, and then
 * returns to game.screen. Mode, fields and target id and name are shared state between the two
 * methods, so setMode must run before any command arrives.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Md5Digest;
import cn.jalbevik.mgup.client.Message;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import unnamed.ImageCache;

/**
 * Is its own listener for form commands and for emoticon item commands, so both kinds of user
 * action come back to this instance.
 */
public final class InputForm extends Form implements CommandListener, ItemCommandListener {

    /**
     * Shared by every instance and compared by reference (==) in commandAction. Most modes add it;
     * mode 8 removes it.
     */
    private static final Command confirmCommand = new Command("确定", Command.ITEM, 1);
    /**
     * These three are assigned in the static block at the end of the class.
     */
    private static final Command backCommand;
    private static final Command selectCommand;
    private static final Command sendCommand;
    /**
     * The meaning of these fields depends on the mode. For example, mode 8 uses only
     * secondaryField, while primaryField keeps whatever the previous mode left in it.
     */
    private TextField primaryField;
    private TextField secondaryField;
    private TextField tertiaryField;
    /**
     * Built only in mode 8. Its index order (0 to 4) must match the packet switch in commandAction
     * case 8.
     */
    private ChoiceGroup chatTypeGroup;
    /**
     * Stays -1 until setMode runs. Any value without its own case falls into the default branches
     * of both switches.
     */
    private byte mode;
    /**
     * True when item 0 of the form is an error item from showError. setMode clears it because
     * deleteAll removes that item.
     */
    private boolean errorShown;
    /**
     * Built lazily by initEmojiItems and reused by every later mode-8 session.
     */
    private ImageItem[] emojiItems;
    /**
     * setMode sets these two fields only in modes 6 and 8 and clears them for every other mode.
     * commandAction reads them only in those two modes.
     */
    private String targetId;
    private String targetName;
    /**
     * Entry point for the display, saved data, the screen and packet sending.
     */
    private GameLogic game;
    /**
     * Each entry is tested with indexOf in modes 3 and 13, so a name is rejected if it contains
     * any one of them anywhere.
     */
    private final String[] forbiddenChars;

    public InputForm(GameLogic logic) {
        super("\u8bf7\u8f93\u5165:");
        mode = -1;
        errorShown = false;
        emojiItems = null;
        game = null;
        forbiddenChars = (new String[] {
            " ", "'", "*", "%", "$", "?"
        });
        game = logic;
    }

    /**
     * The layout of initialData depends on the mode. Modes 1, 4, 16 and 18 use [account,
     * password]; mode 6 uses [name, id, title] and must not be null; mode 8 uses [chat type, id,
     * name]; most other modes read only index 0.
     */
    public final void setMode(String pageTitle, byte newMode, String[] initialData) {
        // Clears the targets so an id from an earlier chat or mail dialog is not carried into this
        // mode.
        targetId = null;
        targetName = null;
        mode = newMode;
        errorShown = false;
        // deleteAll removes items but not commands. Commands added here are the same static
        // objects each time, and sendCommand stays on the form once a mode has added it.
        deleteAll();
        setTitle(pageTitle);
        switch (mode) {
        case 1:
        case 4:
        case 16:
        case 18:
            // The field takes at most 10 characters, while isInvalidAccount would accept up to 12.
            primaryField = new TextField("\u60A8\u7684\u5E10\u53F7:", initialData != null ? initialData[0] : "", 10, TextField.ANY);
            secondaryField = new TextField("\u60A8\u7684\u5BC6\u7801:", initialData != null ? initialData[1] : "", 10, TextField.ANY);
            append(primaryField);
            append(secondaryField);
            // Mode 4 adds a field for the new password, and mode 16 adds an 11-character phone
            // field. Modes 1 and 18 show only the first two fields.
            if (mode == 4)
            {
                tertiaryField = new TextField("\u65B0\u7684\u5BC6\u7801:", "", 10, TextField.ANY);
                append(tertiaryField);
            } else
            if (mode == 16)
            {
                tertiaryField = new TextField("\u7ED1\u5B9A\u624B\u673A:", "", 11, TextField.ANY);
                append(tertiaryField);
            }
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 2:
        case 5:
            // Modes 2 and 5 share one 10-character field; only its label changes by mode.
            primaryField = new TextField(mode == 2 ? "\u60A8\u7684\u5E10\u53F7:" : "\u60A8\u7684\u5BC6\u7801:", initialData != null ? initialData[0] : "", 10, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 3:
            primaryField = new TextField("\u89D2\u8272\u540D\u79F0:", initialData != null ? initialData[0] : "", 12, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 6:
            // Mode 6 reads initialData without a null check, so the caller must pass at least
            // three entries. A null id becomes "0".
            targetId = initialData[1] != null ? initialData[1] : "0";
            targetName = initialData[0] != null ? initialData[0] : "";
            primaryField = new TextField("\u6536\u4EF6\u4EBA:", initialData[0] != null ? initialData[0] : "", 20, TextField.ANY);
            secondaryField = new TextField("\u6807\u9898", initialData[2] != null ? initialData[2] : "", 50, TextField.ANY);
            // A null initial text gives an empty TextField.
            tertiaryField = new TextField("\u4FE1\u4EF6\u5185\u5BB9:", null, 200, TextField.ANY);
            append(primaryField);
            append(secondaryField);
            append(tertiaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 7:
            // Mode 7 uses sendCommand as its main command, and commandAction also accepts
            // confirmCommand for it.
            primaryField = new TextField("\u5185\u5BB9:", initialData != null ? initialData[0] : "", 100, TextField.ANY);
            append(primaryField);
            addCommand(sendCommand);
            addCommand(backCommand);
            break;

        case 8:
            initEmojiItems();
            // With no data the chat type is 10. That hits the default branch and selects index 0,
            // so the form opens on the private channel with an empty name.
            int chatType = initialData == null ? 10 : Integer.parseInt(initialData[0]);
            // maps the incoming chat type to the index of the channel choice
            int channelIndex = 0;
            switch (chatType) {
            case 0:
                channelIndex = 4;
                break;

            case 1:
                channelIndex = 1;
                break;

            case 2:
                channelIndex = 0;
                break;

            case 3:
                channelIndex = 2;
                break;

            case 4:
                channelIndex = 3;
                break;

            default:
                channelIndex = 0;
                break;
            }
            // A missing id becomes "". If the private channel is used, the check in commandAction
            // then stops the send with an error.
            targetId = initialData != null && initialData[1] != null ? initialData[1] : "";
            targetName = initialData != null && initialData[2] != null ? initialData[2] : "";
            // Only the private channel, index 0, puts the target's name into the text field's
            // label.
            if (channelIndex == 0)
                secondaryField = new TextField((new StringBuffer()).append("\u73A9\u5BB6\u6635\u79F0:").append(targetName).toString(), "", 60, TextField.ANY);
            else
                secondaryField = new TextField("\u9891\u9053\u53D1\u8A00:", "", 60, TextField.ANY);
            // Exactly one channel is selected at a time.
            chatTypeGroup = new ChoiceGroup(null, Choice.EXCLUSIVE);
            chatTypeGroup.append("\u79C1\u804A", null);
            chatTypeGroup.append("\u8FD1\u804A", null);
            chatTypeGroup.append("\u961F\u804A", null);
            chatTypeGroup.append("\u5E2E\u804A", null);
            chatTypeGroup.append("\u4E16\u754C", null);
            // For example, chat type 3 maps to index 2, and that choice is selected here.
            chatTypeGroup.setSelectedIndex(channelIndex, true);
            append(secondaryField);
            append(chatTypeGroup);
            for (int j = 0; j < emojiItems.length; j++)
                append(emojiItems[j]);

            // Removing confirm leaves send as the only command that mode 8's handler reacts to.
            removeCommand(confirmCommand);
            addCommand(sendCommand);
            addCommand(backCommand);
            break;

        case 9:
            primaryField = new TextField("\u5E2E\u6D3E\u540D\u79F0:", initialData != null ? initialData[0] : "", 12, TextField.ANY);
            secondaryField = new TextField("\u5E2E\u6D3E\u63CF\u8FF0:", initialData != null ? initialData[1] : "", 30, TextField.ANY);
            append(primaryField);
            append(secondaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 10:
            // The pageTitle passed to setMode picks the variant, and commandAction compares the
            // title with the same literal to choose the packet, so both literals must stay equal.
            // The matching branch reads initialData[0] and needs non-null data.
            if (getTitle().equals("\u4FEE\u6539\u63CF\u8FF0"))
                primaryField = new TextField("\u5E2E\u6D3E\u63CF\u8FF0:", initialData[0], 30, TextField.ANY);
            else
                primaryField = new TextField("\u90AE\u4EF6\u5185\u5BB9:", "", 30, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 11:
            primaryField = new TextField("\u5E2E\u6D3E\u540D\u79F0:", initialData != null ? initialData[0] : "", 12, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 12:
            primaryField = new TextField("\u8BF7\u8F93\u5165\u65B0\u5BC6\u7801:", initialData != null ? initialData[0] : "", 10, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 13:
            primaryField = new TextField("\u8BF7\u8F93\u5165\u65B0\u540D\u79F0:", initialData != null ? initialData[0] : "", 12, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 14:
            primaryField = new TextField("\u6218\u961F\u540D\u79F0:", "", 12, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 15:
            primaryField = new TextField("\u8BF7\u8F93\u5165\u5BF9\u65B9\u8D26\u53F7:", initialData != null ? initialData[0] : "", 12, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 17:
            primaryField = new TextField("\u60A8\u7684\u5E10\u53F7:", initialData != null ? initialData[0] : "", 10, TextField.ANY);
            append(primaryField);
            // Mode 17 adds a fixed notice string below the account field.
            append("\u6E29\u99A8\u63D0\u793A:\u6267\u884C\u6B64\u64CD\u4F5C\u4E4B\u524D\u8BF7\u786E\u8BA4\u60A8\u5DF2\u7ECF\u6210\u529F\u8FDB\u884C\u8FC7\u5E10\u53F7\u7ED1\u5B9A\u64CD\u4F5C.");
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 19:
        case 20:
            // The field takes at most three digits. The 1 to 100 range is enforced only on submit.
            primaryField = new TextField("\u8BF7\u8F93\u51450-100\u4EFB\u610F\u6574\u6570\u91D1\u989D:", "", 3, TextField.NUMERIC);
            append(primaryField);
            append("\u5143.");
            append("\u63D0\u793A:1\u5143\u94B1\u53EF\u5145\u503C100\u70B9\u70B9\u6570.\u6E38\u620F\u70B9\u6570\u662F\u4E2D\u56FD\u7535\u4FE1\u5929\u7FFC\u6E38\u620F\u7684\u7EDF\u4E00\u652F\u4ED8\u65B9\u5F0F,\u7528\u6237\u53EF\u4EE5\u4F7F\u7528\u6E38\u620F\u70B9\u6570\u6765\u8D2D\u4E70\u6E38\u620F\u6216\u6D88\u8D39\u6E38\u620F\u9053\u5177.");
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        case 21:
            primaryField = new TextField("\u8BF7\u8F93\u5165\u88C5\u5907\u94ED\u523B\u7684\u6587\u5B57:", "", 60, TextField.ANY);
            append(primaryField);
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;

        // An unknown mode shows only a fixed message, and commandAction does nothing for it except
        // return to the screen.
        default:
            append("\u51FA\u9519\u5566~~~");
            addCommand(confirmCommand);
            addCommand(backCommand);
            break;
        }
        // Always resets the listener and makes this form current. game.formShown records that the
        // form is now on display.
        setCommandListener(this);
        game.getDisplay().setCurrent(this);
        game.formShown = true;
    }

    /**
     * Returns true for null, for a length outside 3 to 12, or for any character that is not an
     * ASCII digit or letter. For example, "ab1" passes, while "ab" and "ab_1" fail. It checks both
     * accounts and passwords.
     */
    private static boolean isInvalidAccount(String s) {
        if (s == null || s.length() < 3 || s.length() > 12)
            return true;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) < '0' || s.charAt(i) > '9')
                if (s.charAt(i) < 'a' || s.charAt(i) > 'z')
                    if (s.charAt(i) < 'A' || s.charAt(i) > 'Z')
                        return true;

        return false;
    }

    /**
     * Every failed check calls showError and returns, so the form stays shown. Every other path,
     * including the back command, which no branch handles on its own, reaches game.screen.show().
     */
    public final void commandAction(Command command, Displayable displayable) {
        switch (mode) {
        case 1:
        case 4:
        case 16:
        case 18:
            if (command == confirmCommand) {
                String account = primaryField.getString();
                String password = secondaryField.getString();
                if (isInvalidAccount(account)) {
                    showError("\u8F93\u5165\u6709\u8BEF:\u8D26\u53F7\u53EA\u80FD\u662F3-10\u4F4D\u6570\u5B57\u548C\u5B57\u6BCD");
                    return;
                }
                if (isInvalidAccount(password)) {
                    showError("\u8F93\u5165\u6709\u8BEF:\u5BC6\u7801\u53EA\u80FD\u662F3-10\u4F4D\u6570\u5B57\u548C\u5B57\u6BCD");
                    return;
                }
                // The account and password are saved before any mode-specific check. In mode 4
                // they stay saved even when the new password is later rejected.
                game.saveData.playerName = account;
                game.saveData.password = password;
                if (mode == 1)
                {
                    // A login clears the saved state and then sends the credentials along with the
                    // saved notice, the customer id and the token from the screen.
                    game.saveData.resetAll();
                    if (mode == 1)
                    {
                        game.sendAccount(account, password, true, game.saveData.notice, game.screen.custId, game.screen.md5Token);
                        game.setStatus("\u6B63\u5728\u8FDE\u63A5\u670D\u52A1\u5668...");
                    }
                } else
                if (mode == 4)
                {
                    String newPassword;
                    if (isInvalidAccount(newPassword = tertiaryField.getString()))
                    {
                        showError("\u8F93\u5165\u6709\u8BEF:\u5BC6\u7801\u53EA\u80FD\u662F3-10\u4F4D\u6570\u5B57\u548C\u5B57\u6BCD");
                        return;
                    }
                    // Both passwords are hashed before sending. Packet 2019 carries the account,
                    // the old hash and the new hash, in that order.
                    Md5Digest digest = new Md5Digest();
                    String oldHash = digest.hashString(password);
                    String newHash = digest.hashString(newPassword);
                    Message message;
                    (message = GameClientBase.newPacket(2019)).writeString(account);
                    message.writeString(oldHash);
                    message.writeString(newHash);
                    // The flag goes up before the send: the reply (25xx) is read on the network
                    // thread and can arrive before the line after the send runs.
                    GameScreen.waitingReply = true;
                    game.sendPacket(message);
                } else
                if (mode == 16)
                {
                    // a valid phone number has 11 digits, starts with '1' and is not one digit repeated
                    boolean invalid = true;
                    String phone;
                    // A null phone, or one not exactly 11 characters long, keeps invalid true.
                    if ((phone = tertiaryField.getString()) != null && phone.length() == 11)
                    {
                        if (phone.charAt(0) != '1')
                        {
                            invalid = true;
                        } else
                        {
                            boolean allDigits = true;
                            for (int k = 0; k < phone.length(); k++)
                            {
                                if (phone.charAt(k) < '0' || phone.charAt(k) > '9')
                                {
                                    allDigits = false;
                                    break;
                                }
                            }

                            if (allDigits)
                            {
                                invalid = true;
                                // The comparison starts at index 2, so the digits from index 1
                                // onward must not all be equal. For example, "13000000000" passes
                                // because index 2 differs from index 1, but "12222222222" is
                                // rejected.
                                for (int i = 2; i < phone.length(); i++)
                                {
                                    if (phone.charAt(i) != phone.charAt(i - 1))
                                    {
                                        invalid = false;
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    if (invalid)
                    {
                        showError("\u8F93\u5165\u6709\u8BEF:\u4E0D\u5408\u6CD5\u7684\u624B\u673A\u53F7\u7801");
                        return;
                    }
                    // Packet 2021 carries the account, the password hash and the raw phone string.
                    Message message;
                    (message = GameClientBase.newPacket(2021)).writeString(account);
                    message.writeString((new Md5Digest()).hashString(password));
                    message.writeString(tertiaryField.getString());
                    GameScreen.waitingReply = true;
                    game.sendPacket(message);
                } else
                if (mode == 18)
                {
                    // Packet 2022 carries only the account and the password hash.
                    Message message;
                    (message = GameClientBase.newPacket(2022)).writeString(account);
                    message.writeString((new Md5Digest()).hashString(password));
                    GameScreen.waitingReply = true;
                    game.sendPacket(message);
                }
                break;
            }
            break;

        case 2:
            if (command == confirmCommand)
            {
                String account;
                if (isInvalidAccount(account = primaryField.getString()))
                {
                    showError("\u8F93\u5165\u6709\u8BEF:\u8D26\u53F7\u53EA\u80FD\u662F3-10\u4F4D\u6570\u5B57\u548C\u5B57\u6BCD");
                    return;
                }
                // Switching to a different account clears the saved data, while re-entering the
                // same account keeps it. This needs playerName to be non-null.
                if (!game.saveData.playerName.equals(account))
                    game.saveData.resetAll();
                game.saveData.playerName = account;
            }
            break;

        case 3:
        case 13:
            if (command == confirmCommand)
            {
                String name;
                if ((name = primaryField.getString()) == null)
                {
                    showError("\u540D\u79F0\u4E0D\u80FD\u4E3A\u7A7A!");
                    return;
                }
                // The length checks run on the trimmed name, so spaces at either end are dropped,
                // and any space left inside is then caught by forbiddenChars.
                if ((name = name.trim()).length() < 2)
                {
                    showError("\u540D\u79F0\u6709\u8BEF:\u4E0D\u80FD\u5C11\u4E8E2\u4F4D!");
                    return;
                }
                // The byte limit of 12 allows 6 Chinese characters (2 GBK bytes each) or 12 ASCII
                // characters. Seven Chinese characters give 14 bytes and are rejected.
                if (isTooLong(name, 12))
                {
                    showError("\u540D\u79F0\u8FC7\u957F:\u4E2D\u6587\u5B57\u7B26\u6700\u591A6\u4F4D,\u82F1\u6587\u5B57\u7B26\u6700\u591A12\u4F4D.");
                    return;
                }
                boolean hasForbidden = false;
                for (int i = 0; i < forbiddenChars.length; i++)
                {
                    if (name.indexOf(forbiddenChars[i]) != -1)
                    {
                        hasForbidden = true;
                        break;
                    }
                }

                if (hasForbidden)
                {
                    showError("\u540D\u79F0\u6709\u8BEF:\u4E0D\u80FD\u5305\u542B\u7A7A\u683C\u548C'$?&*\u7B49\u7279\u6B8A\u5B57\u7B26.");
                    return;
                }
                // Mode 13 sends the new name to the server and waits for a reply. Mode 3 only
                // stores it on the login panel.
                if (mode == 13)
                {
                    Message message;
                    (message = GameClientBase.newPacket(10013)).writeString(name);
                    GameScreen.waitingReply = true;
                    game.sendPacket(message);
                    break;
                }
                game.screen.loginPanel.roleName = name;
            }
            break;

        case 5:
            if (command == confirmCommand)
            {
                String password;
                if (isInvalidAccount(password = primaryField.getString()))
                {
                    showError("\u8F93\u5165\u6709\u8BEF:\u5BC6\u7801\u53EA\u80FD\u662F3-10\u4F4D\u6570\u5B57\u548C\u5B57\u6BCD");
                    return;
                }
                game.saveData.password = password;
            }
            break;

        case 6:
            if (command == confirmCommand)
            {
                String header[] = new String[3];
                // header holds [recipient name, title, target id], the layout passed to
                // initCompose.
                header[0] = primaryField.getString().trim();
                header[1] = secondaryField.getString();
                header[2] = targetId;
                if (header[0] == null || header[0].equals("") || header[1] == null || header[1].equals(""))
                {
                    showError("\u540D\u5B57\u548C\u6807\u9898\u4E0D\u80FD\u4E3A\u7A7A!");
                    return;
                }
                game.screen.getMailPanel().initCompose(header);
                // recipientMode becomes 1 when the user has changed the prefilled name, so the
                // prefilled id then no longer matches the recipient; otherwise it is 0.
                game.screen.getMailPanel().recipientMode = !targetName.equals(primaryField.getString().trim()) ? (byte)1 : 0;
                game.screen.getMailPanel().content = tertiaryField.getString();
                game.screen.setGameState((byte)51);
            }
            break;

        case 7:
            if (command == sendCommand || command == confirmCommand)
            {
                String text;
                if ((text = primaryField.getString()) != null && !text.equals(""))
                {
                    Message message;
                    (message = GameClientBase.newPacket(11009)).writeString(text);
                    game.sendPacket(message);
                } else
                {
                    showError("\u5185\u5BB9\u4E0D\u80FD\u4E3A\u7A7A!");
                    return;
                }
            }
            break;

        case 8:
            if (command == sendCommand)
            {
                String text;
                // Text that is empty after trimming is rejected before any packet is built.
                if ((text = secondaryField.getString().trim()) != null && !text.equals(""))
                {
                    Message message = null;
                    switch (chatTypeGroup.getSelectedIndex()) {
                    case 0:
                        // A private message needs a target id, which only setMode's initialData
                        // supplies. That id is parsed as a long and written before the text.
                        if (targetId == null || targetId.length() < 1)
                        {
                            showError("\u9700\u8981\u5148\u6307\u5B9A\u79C1\u804A\u5BF9\u8C61!");
                            return;
                        }
                        long receiverId = Long.parseLong(targetId);
                        (message = GameClientBase.newPacket(10801)).writeLong(receiverId);
                        // Each channel echoes the text into the local dialog panel before sending,
                        // with its own channel code: 2 private, 1 nearby, 3 team, 4 guild and 0
                        // for the last one.
                        game.screen.dialogPanel.addMessage(game.screen.player.roleId, game.screen.player.name, (new StringBuffer()).append("\u5BF9[").append(targetName).append("]\u8BF4:").append(text).toString(), 2);
                        break;

                    case 1:
                        message = GameClientBase.newPacket(10803);
                        game.screen.dialogPanel.addMessage(game.screen.player.roleId, game.screen.player.name, (new StringBuffer("[\u8FD1\u804A][")).append(game.screen.player.name).append("]:").append(text).toString(), 1);
                        break;

                    case 2:
                        message = GameClientBase.newPacket(10804);
                        game.screen.dialogPanel.addMessage(game.screen.player.roleId, game.screen.player.name, (new StringBuffer("[\u961F\u804A][")).append(game.screen.player.name).append("]:").append(text).toString(), 3);
                        break;

                    case 3:
                        message = GameClientBase.newPacket(10806);
                        game.screen.dialogPanel.addMessage(game.screen.player.roleId, game.screen.player.name, (new StringBuffer("[\u5E2E\u804A][")).append(game.screen.player.name).append("]:").append(text).toString(), 4);
                        break;

                    case 4:
                        message = GameClientBase.newPacket(10815);
                        game.screen.dialogPanel.addMessage(game.screen.player.roleId, game.screen.player.name, (new StringBuffer("[\u7EFC\u5408][")).append(game.screen.player.name).append("]:").append(text).toString(), 0);
                        break;

                    default:
                        message = null;
                        break;
                    }
                    // The text always comes after the channel-specific header, such as the
                    // receiver id for private chat.
                    message.writeString(text);
                    game.sendPacket(message);
                } else
                {
                    showError("\u5185\u5BB9\u4E0D\u80FD\u4E3A\u7A7A!");
                    return;
                }
            }
            break;

        case 9:
            if (command == confirmCommand)
            {
                String guildName = primaryField.getString();
                String description = secondaryField.getString();
                // A guild name must be non-empty and at most 12 GBK bytes. A null description is
                // sent as an empty string.
                if (guildName == null || guildName.length() < 1)
                {
                    showError("\u5E2E\u6D3E\u540D\u79F0\u4E0D\u80FD\u4E3A\u7A7A!");
                    return;
                }
                if (isTooLong(guildName, 12))
                {
                    showError("\u540D\u79F0\u8FC7\u957F:\u4E2D\u6587\u5B57\u7B26\u6700\u591A6\u4F4D,\u82F1\u6587\u5B57\u7B26\u6700\u591A12\u4F4D.");
                    return;
                }
                Message message;
                (message = GameClientBase.newPacket(10459)).writeString(guildName);
                message.writeString(description != null ? description : "");
                game.sendPacket(message);
            }
            break;

        case 10:
            if (command == confirmCommand)
            {
                String text = primaryField.getString();
                Message message;
                // Editing a description sends packet 10474 and allows empty text. The other
                // variant sends 10473 and requires text.
                if (getTitle().equals("\u4FEE\u6539\u63CF\u8FF0"))
                {
                    message = GameClientBase.newPacket(10474);
                } else
                {
                    message = GameClientBase.newPacket(10473);
                    if (text == null || text.length() < 1)
                    {
                        showError("\u90AE\u4EF6\u5185\u5BB9\u4E0D\u80FD\u4E3A\u7A7A!");
                        return;
                    }
                }
                message.writeString(text);
                game.sendPacket(message);
            }
            break;

        case 11:
            // The raw text goes to the guild panel without any check here.
            if (command == confirmCommand)
                game.screen.getGuildPanel().submitGuildName(primaryField.getString());
            break;

        case 12:
            {
                // In mode 12 the password check runs before the command is tested, so an invalid
                // entry keeps the form open even when back is pressed.
                String password;
                if (isInvalidAccount(password = primaryField.getString()))
                {
                    showError("\u8F93\u5165\u6709\u8BEF:\u5BC6\u7801\u53EA\u80FD\u662F3-10\u4F4D\u6570\u5B57\u548C\u5B57\u6BCD");
                    return;
                }
                if (command == confirmCommand)
                {
                    Message message;
                    (message = GameClientBase.newPacket(10497)).writeString((new Md5Digest()).hashString(password));
                    GameScreen.waitingReply = true;
                    game.sendPacket(message);
                }
                break;
            }

        case 14:
            if (command == confirmCommand)
            {
                String teamName;
                if ((teamName = primaryField.getString()) == null || teamName.length() < 1)
                {
                    showError("\u6218\u961F\u540D\u79F0\u4E0D\u80FD\u4E3A\u7A7A!");
                    return;
                }
                if (isTooLong(teamName, 12))
                {
                    showError("\u540D\u79F0\u8FC7\u957F:\u4E2D\u6587\u5B57\u7B26\u6700\u591A6\u4F4D,\u82F1\u6587\u5B57\u7B26\u6700\u591A12\u4F4D.");
                    return;
                }
                Message message;
                (message = GameClientBase.newPacket(11028)).writeString(teamName);
                game.sendPacket(message);
            }
            break;

        case 15:
            // The raw text is stored on the top-up screen without any check or packet.
            if (command == confirmCommand)
                GameScreen.getInstance().getTopupScreen().otherAccount = primaryField.getString();
            break;

        case 17:
            if (command == confirmCommand)
            {
                String account;
                if (isInvalidAccount(account = primaryField.getString()))
                {
                    showError("\u8F93\u5165\u6709\u8BEF:\u8D26\u53F7\u53EA\u80FD\u662F3-10\u4F4D\u6570\u5B57\u548C\u5B57\u6BCD");
                    return;
                }
                game.saveData.playerName = account;
                Message message;
                (message = GameClientBase.newPacket(2020)).writeString(account);
                GameScreen.waitingReply = true;
                game.sendPacket(message);
            }
            break;

        case 19:
        case 20:
            if (command == confirmCommand)
            {
                byte amount;
                try
                {
                    // Empty text or a number outside the byte range throws and becomes 0. For
                    // example, "100" passes, "120" parses but fails the check below, and "0" or a
                    // negative number fails as well.
                    amount = Byte.parseByte(primaryField.getString());
                }
                catch(Exception e)
                {
                    amount = 0;
                }
                if (amount < 1 || amount > 100)
                {
                    showError("\u8F93\u5165\u6709\u8BEF,\u53EA\u80FD\u662F1-100\u4E4B\u95F4\u6574\u6570.");
                    return;
                }
                Message message;
                // Mode 19 writes the amount as one byte. Mode 20 writes the MIDlet's gameId
                // property as an int and then the amount as an int, so that property must hold a
                // decimal integer.
                if (mode == 19)
                {
                    (message = GameClientBase.newPacket(10926)).writeByte(amount);
                } else
                {
                    (message = GameClientBase.newPacket(2025)).writeInt(Integer.parseInt(GameClientBase.getMidlet().getAppProperty("gameId")));
                    message.writeInt(amount);
                }
                GameScreen.waitingReply = true;
                game.sendPacket(message);
            }
            break;

        case 21:
            if (command == confirmCommand)
            {
                // The raw text goes to the deal menu's engrave method without any check here.
                GameScreen.getInstance().dealMenu.engrave(primaryField.getString());
            }
            break;

        default:
            break;
        }
        // Reached after every accepted command, so the game screen takes over the display again.
        game.screen.show();
    }

    /**
     * Measures length in GBK bytes, so each Chinese character counts as 2. A null string is never
     * too long.
     */
    private static boolean isTooLong(String s, int limit) {
        if (s == null)
            return false;
        try {
            if (s.getBytes("GBK").length > limit)
                return true;
            else
                return false;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        
        // Used only when GBK is unsupported. It falls back to the platform default encoding after
        // printing the exception.
        if (s.getBytes().length > limit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps at most one error item, always at index 0. The errorShown flag makes sure delete(0)
     * removes a previous error and never a field.
     */
    private void showError(String s) {
        if (errorShown)
            delete(0);
        // An ImageItem with no image shows the message as its label, and the message also serves
        // as the alternate text.
        insert(0, new ImageItem(s, null, ImageItem.LAYOUT_LEFT, s));
        errorShown = true;
    }

    /**
     * Creates one item per ImageCache emoticon. Each item gets selectCommand and this listener, so
     * a tap reaches commandAction(Command, Item).
     */
    private void initEmojiItems() {
        if (emojiItems == null) {
            emojiItems = new ImageItem[ImageCache.emoticons.length];
            for (int i = 0; i < ImageCache.emoticons.length; i++) {
                emojiItems[i] = new ImageItem(null, ImageCache.emoticons[i], ImageItem.LAYOUT_LEFT, null);
                emojiItems[i].addCommand(selectCommand);
                emojiItems[i].setItemCommandListener(this);
            }

        }
    }

    public final void commandAction(Command command, Item item) {
        // appends the emoticon code (marker plus two-digit index) to the chat text
        for (int i = 0; i < ImageCache.emoticons.length; i++)
            if (item == emojiItems[i]) {
                // Matches the tapped item by reference, and the index becomes at least two digits:
                // index 7 adds "07" and index 12 adds "12".
                secondaryField.setString((new StringBuffer()).append(secondaryField.getString()).append("\u03BC").append(i < 10 ? (new StringBuffer()).append("0").append(i).toString() : Integer.toString(i)).toString());
                return;
            }

    }

    static {
        // Select and send have priorities 10 and 11, placing them after confirm's priority 1.
        backCommand = new Command("\u8FD4\u56DE", Command.EXIT, 2);
        // selectCommand is added only to the emoticon items and never to the form itself.
        selectCommand = new Command("\u9009\u62E9", Command.ITEM, 10);
        sendCommand = new Command("\u53D1\u9001", Command.ITEM, 11);
    }
}
