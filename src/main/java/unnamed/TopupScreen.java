/*
 * Runs the top-up screens in three stages. The first is a MENU of actions (paintMenu,
 * handleKeyMenu, open). The second is the card list the server sends back (loadItems, paintList,
 * handleKeyList). The third is a card entry form with a face-value popup (loadTopupInfo,
 * paintInput, handleKeyInput, paintPopup). open sends a request and sets GameScreen.waitingReply;
 * the loader methods fill the arrays, switch the game state and clear the flag. Paint and pointer
 * methods share game.buttonRects: a paint fills it only while it is null, and the matching pointer
 * handler hit-tests it and replays taps as key codes.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TopupScreen {
	private GameScreen game = null;
	/**
	 * Highlighted MENU row; topIndex is its row inside the visible window, so the window's top row
	 * is selectedIndex - topIndex.
	 */
	private int selectedIndex;

	private int topIndex;

	/**
	 * Stays -1 until the first paintMenu computes it from the table height.
	 */
	private int visibleRows = -1;

	private String[] menuItems = null;

	/**
	 * Parallel to itemCodes, both filled by loadItems; a code up to 30 selects the card form, any
	 * higher code the amount-only path.
	 */
	private String[] itemNames = null;

	private byte[] itemCodes = null;

	/**
	 * Index into itemNames; scrollOffset is the highlighted row's place inside the list window,
	 * the same way topIndex works for the menu.
	 */
	private int cursor = 0;

	private int scrollOffset = 0;

	private int pageSize = -1;

	private String title = "";

	/**
	 * Its length sets the number of form rows: three for self top-up, four for another account.
	 */
	private String[] hintLines = null;

	/**
	 * Always odd while on the form: field k sits on row 2k + 1, so 1 is the first box.
	 */
	private int focusIndex = 1;

	public String otherAccount = "";

	// The MENU item chosen last (open): the card list and forms branch on it.
	private String menuTitle = "";

	// Text shown under the MENU (paintMenu); open sets it for the rate and help items.
	private String description = null;

	private String cardNumber = "";

	private String cardPassword = "";

	private String amount = "";

	private String[] notes = null;

	/**
	 * While true, keys and taps go to the face-value popup rather than the form.
	 */
	private boolean popupOpen = false;

	private String[] popupOptions = null;

	/**
	 * Kept parallel to popupOptions; handlePopupKey keeps exactly one entry true.
	 */
	private boolean[] optionChecked = null;

	private Image selectedIcon;

	private int popupIndex;

	private Image digitsImage;

	/**
	 * Popup tap areas: one per option, then confirm, then cancel. Null until the next paintPopup
	 * builds them.
	 */
	private int[][] hitBoxes = null;

	/**
	 * Loads the popup check icon and, only on pointer devices, the digit strip for the on-screen
	 * keypad. Channel 1019 gets three items and other channels five; on both menus the mall is at
	 * index 2, which open relies on.
	 */
	public TopupScreen() {
		selectedIndex = 2;
		topIndex = 2;
		this.game = GameScreen.getInstance();
		selectedIcon = ImageCache.loadImage("/image/selectblank-4.png");
		if (GameScreen.pointerEventsSupported) {
			digitsImage = ImageCache.loadImage("/image/damage2.png");
		}

		if (game.gameLogic.getChannel() == 1019) {
			menuItems = new String[] { "Tài khoản nạp tiền", "Vấn tin số dư", "Siêu thị" };
		} else {
			menuItems = new String[5];
			menuItems[0] = "Nạp tiền cho người khác";
			menuItems[1] = "Tài khoản này nạp tiền";
			menuItems[2] = "Siêu thị";
			menuItems[3] = "Thời gian thực trao đổi tỷ lệ";
			menuItems[4] = "Nạp tiền Trợ giúp";
		}
		// Overrides the value set above: 5 items give 2 and 3 items give 1. topIndex equals
		// selectedIndex, so the window opens at row 0.
		selectedIndex = topIndex = (menuItems.length >> 1);
	}

	/**
	 * Reads the card list reply: an unsigned count byte that is halved, so 6 gives 3 entries, then
	 * a name string and a code byte per entry. cursor and scrollOffset are not reset here.
	 */
	public final void loadItems(Message msg) {
		int count = (msg.readByte() & 0xff) / 2;
		itemNames = new String[count];
		itemCodes = new byte[count];
		for (int i = 0; i < itemNames.length; i++) {
			itemNames[i] = msg.readString();
			itemCodes[i] = msg.readByte();
		}
		// waitingReply is cleared after the state switch, so the handlers accept input again.
		game.setGameState((byte) 74);
		GameScreen.waitingReply = false;
	}

	// Load dữ liệu nạp tiền
	public final void loadTopupInfo(Message msg) {
		// One short per face value, kept as text so the popup can draw it and submit can parse it
		// back. Only the first value starts checked.
		popupOptions = new String[msg.readByte()];
		optionChecked = new boolean[popupOptions.length];
		for (byte b = 0; b < popupOptions.length; b = (byte) (b + 1)) {
			popupOptions[b] = "" + msg.readShort();
			if (b == 0)
				optionChecked[b] = true;
			else {
				optionChecked[b] = false;
			}
		}

		// Title and notes follow the list entry under cursor, so cursor must still point at the
		// picked card. For any other menuTitle the previous hintLines are kept.
		title = itemNames[cursor];
		if (menuTitle.equals("Tài khoản này nạp tiền")) {
			hintLines = new String[3];
			hintLines[0] = "1 thẻ nạp tiền số:";
			hintLines[1] = "2 sạc thẻ mật khẩu:";
			hintLines[2] = "3 Chọn mệnh giá thẻ trả tiền trước:";
		} else if (menuTitle.equals("Nạp tiền cho người khác")) {
			hintLines = new String[4];
			hintLines[0] = "1 tài khoản khác:";
			hintLines[1] = "2 top-up số thẻ:";
			hintLines[2] = "3 sạc thẻ mật khẩu:";
			hintLines[3] = "4 Chọn mệnh giá thẻ trả tiền trước:";
		}
		// Codes up to 30 get the warning about choosing the right face value, higher codes the WAP
		// note; the wrap width leaves a 15 px margin.
		if (itemCodes[cursor] <= 30)
			notes = UiRenderer.wrapText(
					"Lưu ý: Xin vui lòng lựa chọn đúng đắn của mệnh giá thẻ trả trước, nếu bạn chọn sai, thẻ nạp tiền, nghỉ hưu, số tài khoản không tăng số lượng.",
					GameScreen.getScreenWidth() - 15, UiConfig.font);
		else
			notes = UiRenderer.wrapText("Lưu ý: cách nạp tiền WAP để chuyển đổi một nửa tỷ lệ của thẻ trả trước.",
					GameScreen.getScreenWidth() - 15, UiConfig.font);
		game.setGameState((byte) 72);
		GameScreen.waitingReply = false;
	}

	/**
	 * Rows alternate: even x draws a hint label and odd x its input box, so the box on row x
	 * belongs to focusIndex x. The form body is drawn only for codes up to 30 with one of the two
	 * top-up titles; otherwise just the frame, keypad and tags appear.
	 */
	public final void paintInput(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		int width = GameScreen.getScreenWidth();
		int titleHeight = UiConfig.lineHeight;
		UiRenderer.drawTiledImage(0, 0, width, titleHeight, ImageCache.titleBar, 0, 0,
				ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), graphics);
		graphics.setColor(592137);
		graphics.drawString(title, 7, 2, 20);

		int y = titleHeight + 0;
		UiRenderer.drawTiledImage(0, y, width, GameScreen.getScreenHeight() - y
				- (ImageCache.softKeyImage.getHeight() + 6), ImageCache.panelTile, 0, 0,
				ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), graphics);

		boolean buildRects = false;
		if (game.buttonRects == null && GameScreen.pointerEventsSupported) {
			// Built only on the first paint while buttonRects is null. It holds one entry per hint
			// line for the input boxes, followed by 10 entries for the on-screen digit keys.
			game.buttonRects = new int[hintLines.length + 10][4];
			buildRects = true;
		}

		// Self top-up layout: rows 17 px apart. Box 1 shows the card number, box 3 the password
		// and box 5 the chosen amount.
		if (itemCodes[cursor] <= 30
				&& menuTitle.equals("Tài khoản này nạp tiền")) {
			y = y + 8;
			for (int x = 0; x < hintLines.length << 1; x++) {
				graphics.setColor(0);
				if (x % 2 == 0) {
					graphics.drawString(hintLines[x / 2], 22, y, 20);
				} else {
					UiRenderer.drawPanel(22, y, width - 32, UiConfig.lineHeight - 3,
							graphics);
					if (buildRects) {
						game.buttonRects[x / 2][0] = 22;
						game.buttonRects[x / 2][1] = y;
						game.buttonRects[x / 2][2] = width - 32;
						game.buttonRects[x / 2][3] = UiConfig.lineHeight - 3;
					}
					graphics.setColor(0);
					if (x == 1) {
						graphics.drawString(cardNumber.trim(), 24, y, 20);
					} else if (x == 3)
						graphics.drawString(cardPassword.trim(), 24, y, 20);
					else if (x == 5)
						graphics.drawString(amount.trim(), 24, y, 20);

				}

				if (x == focusIndex) {
					UiRenderer.drawCursor(6, y, graphics);

					graphics.setColor(0);
					// Every fourth frame the focused text is drawn again over the same spot with a
					// trailing bar, giving a blinking caret. The amount row gets no caret because
					// its value comes from the popup.
					if (GameScreen.frameTick % 4 == 0)
						if (focusIndex == 1)
							graphics.drawString(cardNumber.trim() + "|", 24,
									y, 20);
						else if (focusIndex == 3)
							graphics.drawString(cardPassword.trim() + "|", 24,
									y, 20);

				}

				y = y + 17;
			}

			graphics.setColor(16711680);
			y = y + 5;
			for (int i = 0; i < notes.length; i++) {
				graphics.drawString(notes[i], 7, y + i * 17 + 5, 20);
			}
			// Row 5 opens the popup and rows 1 and 3 take digits, hence the two bottom hints.
			if (focusIndex == 5)
				UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 3, 17, graphics);
			else if ((focusIndex == 1) || (focusIndex == 3)) {
				UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 4, 17, graphics);
			}
		}

		else if ((itemCodes[cursor] <= 30)
				&& (menuTitle.equals("Nạp tiền cho người khác"))) {
			// Other-account layout: one extra row, so rows are 15 px apart and boxes 2 px lower
			// than in the self layout. Box 1 is the other account, then card number, password and
			// amount.
			y = y + 6;

			for (int x = 0; x < hintLines.length << 1; x++) {
				graphics.setColor(0);
				if (x % 2 == 0) {
					graphics.drawString(hintLines[x / 2], 22, y, 20);
				} else {
					UiRenderer.drawPanel(22, y, width - 32, UiConfig.lineHeight
							- 5, graphics);
					if (buildRects) {
						game.buttonRects[x / 2][0] = 22;
						game.buttonRects[x / 2][1] = y;
						game.buttonRects[x / 2][2] = width - 32;
						game.buttonRects[x / 2][3] = UiConfig.lineHeight - 5;
					}
					graphics.setColor(0);
					if (x == 1) {
						graphics.drawString(otherAccount.trim(), 24, y, 20);
					} else if (x == 3)
						graphics.drawString(cardNumber.trim(), 24, y, 20);
					else if (x == 5)
						graphics.drawString(cardPassword.trim(), 24, y, 20);
					else if (x == 7)
						graphics.drawString(amount.trim(), 24, y, 20);

				}

				if (x == focusIndex) {
					UiRenderer.drawCursor(6, y, graphics);

					graphics.setColor(0);
					if (GameScreen.frameTick % 4 == 0)
						if (focusIndex == 1)
							graphics.drawString(otherAccount.trim() + "|", 24,
									y, 20);
						else if (focusIndex == 3)
							graphics.drawString(cardNumber.trim() + "|", 24,
									y, 20);
						else if (focusIndex == 5) {
							graphics.drawString(cardPassword.trim() + "|", 24,
									y, 20);
						}
				}

				y = y + 15;
			}

			graphics.setColor(16711680);

			// Notes start 5 px above the end of the last row, whereas the self layout starts them
			// 5 px below.
			y = y - 5;
			for (int i = 0; i < notes.length; i++) {
				graphics.drawString(notes[i], 7, y + i * 17 + 5, 20);
			}
			// Rows 1 and 7 open another input (the account form or the popup), and rows 3 and 5
			// take digits.
			if ((focusIndex == 1) || (focusIndex == 7))
				UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 3, 17, graphics);
			else if ((focusIndex == 3) || (focusIndex == 5)) {
				UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 4, 17, graphics);
			}
		}

		if (GameScreen.pointerEventsSupported) {
			// Centres a 150 px strip of ten 11x16 digit keys spaced 14 px apart; on a 240 px
			// screen it starts at x = 45. Digit i is cut from digitsImage at x = i * 11.
			int keypadX = (GameScreen.getScreenWidth() - 150) >> 1;
			int keypadY = GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6 - 5 - 27;
			// Keypad graphics show only while a digit row has focus. The rects are recorded on a
			// building paint anyway, and a digit from them changes nothing unless a digit row is
			// focused.
			if (((menuTitle.equals("Nạp tiền cho người khác"))
					&& ((focusIndex == 3) || (focusIndex == 5)))
					|| ((menuTitle.equals("Tài khoản này nạp tiền")) && ((focusIndex == 1) || (focusIndex == 3)))) {
				UiRenderer.drawTiledImage(keypadX, keypadY, 150, 27, ImageCache.titleBar, 0, 0,
						ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), graphics);
			}
			for (int i = 0; i < 10; i++) {

				if (((menuTitle.equals("Nạp tiền cho người khác")) && ((focusIndex == 3) || (focusIndex == 5)))
						|| ((menuTitle.equals("Tài khoản này nạp tiền")) && ((focusIndex == 1) || (focusIndex == 3)))) {
					// Key i starts at keypadX + 14i + 5: on a 240 px screen key 0 is at x 50 and
					// key 9 at 176.
					UiRenderer.drawImageRegion(keypadX + i * 3 + i * 11 + 5, keypadY + 5, digitsImage,
							i * 11, 0, 11, 16, graphics);
				}

				if (buildRects) {
					// Keypad rects follow the hintLines entries, so the last ten slots of
					// buttonRects are digits 0 to 9 in order.
					game.buttonRects[(i + hintLines.length)][0] = (keypadX + i * 3 + i * 11 + 5);
					game.buttonRects[(i + hintLines.length)][1] = (keypadY + 5);
					game.buttonRects[(i + hintLines.length)][2] = 11;
					game.buttonRects[(i + hintLines.length)][3] = 16;
				}
			}
		}

		UiRenderer.drawNameTags("Nạp tiền", "Quay trở lại", graphics);
		// The popup is drawn after the form so that it covers it.
		if (popupOpen) {
			paintPopup(graphics);
		}
		if (GameScreen.waitingReply)
			UiRenderer.drawCenteredMessage(null, graphics);
	}

	/**
	 * Taps are ignored while a reply is pending. With the popup open, an option tap only moves
	 * popupIndex, so picking a value still needs a tap on confirm (sent as -6) or a select key.
	 */
	public final void handlePointerInput(int x, int y) {
		if (GameScreen.waitingReply) {
			return;
		}
		if (popupOpen) {
			for (int i = 0; i < hitBoxes.length; i++) {
				if (UiRenderer.isInsideRect(x, y, hitBoxes[i][0], hitBoxes[i][1],
						hitBoxes[i][2], hitBoxes[i][3])) {
					if (i == popupOptions.length)
						handlePopupKey(-6);
					else if (i == popupOptions.length + 1)
						handlePopupKey(-7);
					else
						popupIndex = i;
					break;
				}
			}
		} else {
			// A tap on buttonBounds[1] counts as select. The form rects are still tested
			// afterwards, so one tap can do both.
			if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1],
					UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
				handleKeyInput(-5);
			}
			for (int i = 0; i < game.buttonRects.length; i++)
				if (UiRenderer.isInsideRect(x, y, game.buttonRects[i][0], game.buttonRects[i][1],
						game.buttonRects[i][2], game.buttonRects[i][3])) {
					// The first buttonRects.length - 10 entries are the input boxes. Box i sits on
					// form row 1 + 2i, so tapping box 1 gives focusIndex 3. Tapping the box that
					// already has focus acts as the select key.
					if (i < game.buttonRects.length - 10) {
						if (focusIndex == 1 + (i << 1))
							handleKeyInput(-5);
						else
							focusIndex = (1 + (i << 1));
						break;
					}

					// Maps keypad rects to key codes 48 to 57. With 3 hint lines there are 13
					// rects: i = 3 gives 57 - 9 = 48, the code for 0, and i = 12 gives 57.
					handleKeyInput(57 - (game.buttonRects.length - i - 1));
					break;
				}
		}
	}

	/**
	 * While the popup is open every key goes to handlePopupKey. Codes up to 30 use the full card
	 * form; higher codes can only open the popup, check the amount or go back.
	 */
	public final void handleKeyInput(int keyCode) {
		if (GameScreen.waitingReply) {
			return;
		}
		if (popupOpen) {
			handlePopupKey(keyCode);
			return;
		}
		if (itemCodes[cursor] <= 30) {
			switch (keyCode) {
			case -5:
				// Select on a digit row reuses -8 and so removes the last digit, and on the amount
				// row it opens the popup. For another account, row 1 hands off to inputForm in
				// mode 15.
				if (menuTitle.equals("Tài khoản này nạp tiền")) {
					if ((focusIndex == 1) || (focusIndex == 3)) {
						handleKeyInput(-8);
					}
					if (focusIndex == 5)
						popupOpen = true;
				} else if (menuTitle.equals("Nạp tiền cho người khác")) {
					if (focusIndex == 1) {
						game.gameLogic.inputForm.setMode("Các tài khoản", (byte) 15,
								null);
					}
					if ((focusIndex == 3) || (focusIndex == 5)) {
						handleKeyInput(-8);
					}
					if (focusIndex == 7)
						popupOpen = true;
				}
				break;
			case -8:
			case 35:
				if (menuTitle.equals("Tài khoản này nạp tiền")) {
					int length;
					if (focusIndex == 1) {
						// The length is taken from the trimmed text, so 1234 becomes 123. An empty
						// field is left unchanged.
						if ((length = this.cardNumber.trim().length()) > 0)
							this.cardNumber = this.cardNumber
									.substring(0, length - 1);
						break;
					}
					if ((focusIndex == 3)
							&& (length = this.cardPassword.trim().length()) > 0)
						this.cardPassword = this.cardPassword.substring(0,
								length - 1);
				} else if (menuTitle.equals("Nạp tiền cho người khác")) {
					int length;
					if (focusIndex == 3) {
						if ((length = this.cardNumber.trim().length()) > 0)
							this.cardNumber = this.cardNumber
									.substring(0, length - 1);
						break;
					}
					if ((focusIndex == 5)
							&& (length = this.cardPassword.trim().length()) > 0)
						this.cardPassword = this.cardPassword.substring(0,
								length - 1);
				}
				break;
			// Down moves focus two rows to the next box and stops at the last one: 5 with three
			// hint lines, 7 with four. Up stops at 1.
			case -2:
				if (focusIndex < (hintLines.length << 1) - 1)
					focusIndex += 2;
				break;
			case -1:
				if (focusIndex > 1)
					focusIndex -= 2;
				break;
			// Back returns to the list state and empties every field, so the next card starts
			// blank. hintLines and notes stay until loadTopupInfo rebuilds them.
			case -7:
				game.setGameState((byte) 74);
				otherAccount = "";
				cardNumber = "";
				cardPassword = "";
				amount = "";
				focusIndex = 1;
				break;
			case -6:
				// Fields are checked in on-screen order. The first empty one shows its message and
				// returns, so nothing is sent until all are filled.
				if ((menuTitle.equals("Nạp tiền cho người khác"))
						&& ((otherAccount == null) || (otherAccount.equals("")))) {
					game.messageBox.show(null, "Xin lỗi, bạn không nhập các tài khoản khác, vui lòng nhập số tài khoản chính xác mỗi khác!",
							(byte) 19);
					return;
				}
				if ((this.cardNumber == null) || (this.cardNumber.equals(""))) {
					game.messageBox.show(null, "Xin lỗi, bạn không nhập số thẻ, xin vui lòng nhập số thẻ đúng!",
							(byte) 19);
					return;
				}
				if ((this.cardPassword == null) || (this.cardPassword.equals(""))) {
					game.messageBox
							.show(null, "Xin lỗi, bạn không nhập mã số thẻ, xin vui lòng nhập mật khẩu thẻ đúng!",
									(byte) 19);
					return;
				}
				if ((amount == null) || (amount.equals(""))) {
					game.messageBox
							.show(null,
									"Xin lỗi, bạn không chọn các mệnh giá nạp tiền của thẻ, chọn thẻ mệnh giá quyền trả trước!",
									(byte) 19);
					return;
				}

				// Packet layout: item code, a self-topup flag, the other account (only when the
				// flag is false), the amount as a short, the card number, then the password
				// encoded with sessionKey.
				Message senMsg = GameClientBase.newPacket(10923);
				senMsg.writeByte(itemCodes[cursor]);
				if (menuTitle.equals("Tài khoản này nạp tiền"))
					senMsg.writeBoolean(true);
				else if (menuTitle.equals("Nạp tiền cho người khác")) {
					senMsg.writeBoolean(false);
					senMsg.writeString(otherAccount.trim());
				}
				// amount can only hold a value read with readShort (set in handlePopupKey), so
				// parseShort reads it back.
				senMsg.writeShort(Short.parseShort(amount));
				senMsg.writeString(cardNumber);
				senMsg.writeString(PasswordEncoder.encode(GameScreen.getInstance().sessionKey, cardPassword));
				GameScreen.getInstance().gameLogic.sendPacket(senMsg);

				// The screen is dropped right after sending; onTopupResult reports the outcome
				// later.
				exitToHome();
				break;
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				// keyCode - 48 turns 48..57 into 0..9, appended to the focused card number or
				// password. On other rows the key does nothing.
				if (menuTitle.equals("Tài khoản này nạp tiền")) {
					if (focusIndex == 1) {
						cardNumber = (this.cardNumber + (keyCode - 48));

						break;
					}

					if (focusIndex == 3) {
						cardPassword = (this.cardPassword + (keyCode - 48));

						break;
					}

				} else if (menuTitle.equals("Nạp tiền cho người khác")) {
					if (focusIndex == 3) {
						cardNumber = (this.cardNumber + (keyCode - 48));

						break;
					}

					if (focusIndex == 5) {
						cardPassword = (this.cardPassword + (keyCode - 48));

						break;
					}
				}

				break;

			}

		}

		else
			switch (keyCode) {
			case -6:
				if ((amount == null) || (amount.equals(""))) {
					game.messageBox
							.show(
									null,
									"Xin lỗi, bạn không chọn các mệnh giá nạp tiền của thẻ, chọn thẻ mệnh giá quyền trả trước!",
									(byte) 19);
					return;
				}
				break;
			case -5:
				popupOpen = true;
				break;
			case -7:
				game.setGameState((byte) 74);
				amount = "";
				focusIndex = 1;
			}

	}

	/**
	 * Centres a 120 px box that grows 20 px per value: 3 values give 100 px, placed at (60, 110)
	 * on a 240x320 screen. Rows are 19 px apart, with the check box at boxX + 22 and the value 20
	 * px to its right.
	 */
	private void paintPopup(Graphics graphics) {
		int boxWidth = 120;
		int boxHeight = 40 + popupOptions.length * 20;
		int boxX = (GameScreen.getScreenWidth() - boxWidth) / 2;
		int y = (GameScreen.getScreenHeight() - boxHeight) / 2;
		UiRenderer.drawTiledImage(boxX, y, boxWidth, boxHeight, ImageCache.popupBg, 0, 0,
				ImageCache.popupBg.getWidth(), ImageCache.popupBg.getHeight(), graphics);

		boolean buildRects = false;
		if ((hitBoxes == null) && (GameScreen.pointerEventsSupported)) {
			// The layout is recorded once and kept until a close clears hitBoxes, so the rects
			// match the first paint after opening.
			hitBoxes = new int[popupOptions.length + 2][4];
			buildRects = true;
		}
		y = y + 12;
		for (int i = 0; i < popupOptions.length; i++) {
			if (optionChecked[i]) {
				UiRenderer.drawImageRegion(boxX + 6 + 16, y, selectedIcon, 0, 0,
						selectedIcon.getWidth(), selectedIcon.getHeight(),
						graphics);
			} else {
				UiRenderer.drawImageRegion(boxX + 6 + 16, y, ImageCache.uncheckedImage, 0, 0,
						ImageCache.uncheckedImage.getWidth(), ImageCache.uncheckedImage.getHeight(), graphics);
			}

			graphics.setColor(0);
			graphics.drawString(popupOptions[i], boxX + 6 + 16 + 20, y, 20);
			if (buildRects) {
				hitBoxes[i][0] = (boxX + 6 + 16);
				hitBoxes[i][1] = (y);
				// The hit width spans icon and text, so tapping the value's label also selects it.
				hitBoxes[i][2] = (selectedIcon.getWidth() + UiConfig.font
						.stringWidth(popupOptions[i]));
				hitBoxes[i][3] = (UiConfig.lineHeight);
			}
			if (i == popupIndex) {
				UiRenderer.drawCursor(boxX + 6, y, graphics);
			}
			y = y + 19;
		}
		graphics.setColor(1326079);
		y = y + 10;
		graphics.drawString("Xác định", boxX + 10, y, 20);
		// Anchor 24 is TOP|RIGHT, so the label ends at boxX + 110. Its hit box therefore starts at
		// that point minus the label width. Anchor 20 elsewhere is TOP|LEFT.
		graphics.drawString("Huỷ", boxX + 120 - 10, y, 24);
		if (buildRects) {
			hitBoxes[popupOptions.length][0] = (boxX + 10);
			hitBoxes[popupOptions.length][1] = (y);
			hitBoxes[popupOptions.length][2] = UiConfig.font
					.stringWidth("Xác định");
			hitBoxes[popupOptions.length][3] = (UiConfig.lineHeight);

			// The cancel hit box is the right-aligned label's width measured back from its right
			// edge.
			hitBoxes[(popupOptions.length + 1)][0] = (boxX + 120 - 10 - UiConfig.font
					.stringWidth("Huỷ"));
			hitBoxes[(popupOptions.length + 1)][1] = (y);
			hitBoxes[(popupOptions.length + 1)][2] = UiConfig.font
					.stringWidth("Huỷ");
			hitBoxes[(popupOptions.length + 1)][3] = (UiConfig.lineHeight);
		}
	}

	/**
	 * Select works like a radio list. Pressing on an unchecked value checks only that one.
	 * Pressing on the checked value copies it into amount and closes the popup. Option 0 starts
	 * checked with popupIndex 0, so a single press picks it.
	 */
	private void handlePopupKey(int keyCode) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (keyCode) {
		case -5:
		case -6:
			if (optionChecked[popupIndex]) {
				amount = popupOptions[popupIndex];
				popupOpen = false;
				// Clearing hitBoxes makes the next paintPopup rebuild them. popupIndex goes back
				// to 0, but the checked value stays.
				hitBoxes = null;
				popupIndex = 0;
			} else {
				for (int i = 0; i < popupOptions.length; i++) {
					optionChecked[i] = false;
				}
				optionChecked[popupIndex] = true;
			}
			break;
		case -7:
			popupOpen = false;
			hitBoxes = null;
			popupIndex = 0;
			break;
		// Up and down clamp popupIndex to the option range without changing which value is
		// checked.
		case -1:
			if (popupIndex > 0)
				popupIndex -= 1;
			break;
		case -2:
			if (popupIndex < popupOptions.length - 1)
				popupIndex += 1;
			break;
		}
	}

	/**
	 * Draws the card list under the MENU title. pageSize is fixed on the first paint. The window
	 * starts at cursor - scrollOffset, so with pageSize 5, cursor 6 and scrollOffset 4 it shows
	 * rows 2 to 6.
	 */
	public final void paintList(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		int width = GameScreen.getScreenWidth();
		int titleHeight = UiConfig.lineHeight;

		UiRenderer.drawTiledImage(0, 0, width, titleHeight, ImageCache.titleBar, 0, 0,
				ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), graphics);
		graphics.setColor(592137);
		graphics.drawString(menuTitle, 7, 2, 20);

		int y = titleHeight + 0;
		int tableHeight = GameScreen.getScreenHeight()
				- y - (ImageCache.softKeyImage.getHeight() + 6);
		UiRenderer.drawTiledImage(0, y, width, tableHeight, ImageCache.panelTile, 0, 0,
				ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), graphics);

		if (pageSize == -1) {
			pageSize = tableHeight / (UiConfig.lineHeight - 1);
		}

		int idx = cursor - scrollOffset;
		if (idx < 0) {
			idx = 0;
		}

		boolean step = false;
		// Rects are indexed by item number, and only the rows drawn on the building paint are
		// recorded.
		if ((game.buttonRects == null) && (GameScreen.pointerEventsSupported)) {
			game.buttonRects = new int[itemNames.length][4];
			step = true;
		}
		y = y + 12;
		for (int i = idx; (i < idx + pageSize) && (itemNames != null)
				&& (i < itemNames.length); i++) {
			if (i == cursor) {
				UiRenderer.drawPanel(21, y, width - 30, UiConfig.lineHeight - 2,
						graphics);
				UiRenderer.drawCursor(6, y + 3, graphics);
			}

			graphics.setColor(0);
			graphics.drawString((i + 1) + "." + itemNames[i], 22, y, 20);
			if (step) {
				game.buttonRects[i][0] = 21;
				game.buttonRects[i][1] = y;
				game.buttonRects[i][2] = (width - 30);
				game.buttonRects[i][3] = (UiConfig.lineHeight - 2);
			}

			y = y + UiConfig.lineHeight;
		}
		// A scroll thumb appears only when the list is longer than one page.
		if ((itemNames != null) && (pageSize < itemNames.length))

			UiRenderer.drawScrollThumb(width + 0 - 8, UiConfig.lineHeight + 8, 7, tableHeight - 15,
					cursor, this.itemNames.length, graphics);

		UiRenderer.drawNameTags("Xác định", "Quay trở lại", graphics);
		if (GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null, graphics);
		}
	}

	/**
	 * Turns a tap into key presses through GameScreen.keyPressed. The tapped index is compared
	 * with scrollOffset and the gap is covered with that many up (-1) or down (-2) presses; a
	 * match sends select (-5). scrollOffset 1 and a tap on rect 3 give two down presses.
	 */
	public final void handlePointerList(int x, int y) {
		if (GameScreen.waitingReply) {
			return;
		}

		for (int i = 0; i < game.buttonRects.length; i++)
			if (UiRenderer.isInsideRect(x, y, game.buttonRects[i][0], game.buttonRects[i][1],
					game.buttonRects[i][2], game.buttonRects[i][3])) {
				int current = scrollOffset;
				if (i < current) {
					for (int k = 0; k < current - i; k++)
						GameScreen.getInstance().keyPressed(-1);
					break;
				}
				if (i > current) {
					for (int k = 0; k < i - current; k++)
						GameScreen.getInstance().keyPressed(-2);
					break;
				}
				GameScreen.getInstance().keyPressed(-5);
				break;
			}
	}

	/**
	 * Select sends 10922 with the code under cursor; unlike the other handlers this one does not
	 * check waitingReply. Down raises scrollOffset only up to pageSize - 1, so after that the
	 * window scrolls. With pageSize 5, six downs leave cursor 6 and scrollOffset 4.
	 */
	public final void handleKeyList(int keyCode) {
		switch (keyCode) {
		case -6:
		case -5: {
			Message sendMsg = GameClientBase
					.newPacket(10922);
			sendMsg.writeByte(itemCodes[cursor]);
			GameScreen.getInstance().gameLogic.sendPacket(sendMsg);
			break;
		}
		case -1:
			if (cursor > 0) {
				cursor -= 1;
				if (scrollOffset > 0)
					scrollOffset -= 1;
			}
			break;
		case -2:
			if (cursor < itemNames.length - 1) {
				cursor += 1;
				if (scrollOffset < pageSize - 1)
					scrollOffset += 1;
			}
			break;
		case -7:
			game.setGameState((byte) 79);
		}
	}

	// Vẽ MENU
	public final void paintMenu(Graphics graphics) {
		// The area under the title is split into two equal halves: the menu on top and, when open
		// has set description, scrolling text below. visibleRows is fixed on the first paint.
		int width = GameScreen.getScreenWidth();
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

		UiRenderer.drawLabelWithIcon("Thương thành", 0, 0, graphics);
		int y = 0 + ImageCache.titleBar.getHeight();
		int tableHeight = (GameScreen.getScreenHeight()
				- y - (ImageCache.softKeyImage.getHeight() + 6))
				/ 2;

		UiRenderer.drawTiledImage(0, y, width, tableHeight, ImageCache.panelTile, 0, 0,
				ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), graphics);

		UiRenderer.drawTiledImage(0, y + tableHeight, width, tableHeight, ImageCache.panelTile, 0, 0,
				ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), graphics);
		if (description != null) {
			graphics.setColor(0);
			UiRenderer.drawScrollList(description, 15, y + tableHeight + 15,
					width - 30, tableHeight - 30, graphics);
		}

		if (visibleRows == -1) {
			visibleRows = tableHeight / (UiConfig.lineHeight - 1);
		}

		int tY = selectedIndex - topIndex;
		if (tY < 0) {
			tY = 0;
		}

		boolean step = false;
		if ((game.buttonRects == null) && (GameScreen.pointerEventsSupported)) {
			game.buttonRects = new int[menuItems.length][4];
			step = true;
		}
		y = y + 7;
		for (int i = tY; (i < tY + visibleRows) && (menuItems != null)
				&& (i < menuItems.length); i++) {

			if (i == selectedIndex) {
				UiRenderer.drawPanel(21, y, width - 30, UiConfig.lineHeight - 2,
						graphics);
				UiRenderer.drawCursor(6, y + 3, graphics);
				// The highlighted row is drawn over a panel in a different colour from the other
				// rows.
				graphics.setColor(16777215);
				graphics.drawString((i + 1) + "." + menuItems[i], 26, y, 20);
			} else {
				graphics.setColor(1326079);
				graphics.drawString((i + 1) + "." + menuItems[i], 26, y, 20);
			}

			if (step) {
				game.buttonRects[i][0] = 21;
				game.buttonRects[i][1] = y;
				game.buttonRects[i][2] = (width - 30);
				game.buttonRects[i][3] = (UiConfig.lineHeight - 2);
			}
			y = y + (UiConfig.lineHeight - 3);
		}
		if ((menuItems != null)
				&& (visibleRows < menuItems.length))

			UiRenderer.drawScrollThumb(width + 0 - 10, UiConfig.lineHeight + 8, 6, tableHeight - 18,
					selectedIndex, menuItems.length, graphics);


		UiRenderer.drawNameTags("Xác định", "Thoát", graphics);
		if (GameScreen.waitingReply)
			UiRenderer.drawCenteredMessage(null, graphics);
	}

	/**
	 * Uses the same tap-to-key replay as handlePointerList, but measures the gap from topIndex.
	 */
	public final void handlePointerMenu(int x, int y) {
		if (GameScreen.waitingReply) {
			return;
		}

		for (int i = 0; i < game.buttonRects.length; i++)
			if (UiRenderer.isInsideRect(x, y, game.buttonRects[i][0], game.buttonRects[i][1],
					game.buttonRects[i][2], game.buttonRects[i][3])) {
				int tY = topIndex;
				if (i < tY) {
					for (int k = 0; k < tY - i; k++)
						GameScreen.getInstance().keyPressed(-1);
					break;
				}
				if (i > tY) {
					for (int k = 0; k < i - tY; k++)
						GameScreen.getInstance().keyPressed(-2);
					break;
				}
				GameScreen.getInstance().keyPressed(-5);
				break;
			}
	}

	// Bắt sự kiện khi phím bấm khi SIEU THI
	public final void handleKeyMenu(int keyCode) {
		if (GameScreen.waitingReply) {
			return;
		}
		// Select and -6 open the highlighted item, and back leaves the whole screen. Up and down
		// mirror handleKeyList with selectedIndex and topIndex.
		switch (keyCode) {
		case -6:
		case -5:
			open(selectedIndex);
			break;
		case -7:
			exitToHome();
			break;
		case -1:
			if (selectedIndex > 0) {
				selectedIndex -= 1;
				if (topIndex > 0)
					topIndex -= 1;
			}
			break;
		case -2:
			if (selectedIndex < menuItems.length - 1) {
				selectedIndex += 1;
				if (topIndex < visibleRows - 1)
					topIndex += 1;
			}
			break;
		}
	}

	// Mở mục MENU: index into menuItems. Item 2 is the mall on both menus; ShopMenu goes back
	// to it with open(2).
	public final void open(int index) {
		// description is cleared on every call, so help text shows only for the item just opened.
		menuTitle = menuItems[index];
		description = null;
		Message sendMsg;
		if (index == 2) {
			// The mall list comes back as 20920 (ShopMenu.readOptions).
			sendMsg = GameClientBase.newPacket(10920);
		} else if (game.gameLogic.getChannel() == 1019) {
			// On channel 1019, item 0 goes straight to inputForm in mode 19 and sends nothing, so
			// waitingReply stays false.
			if (index == 0) {
				game.gameLogic.inputForm.setMode(menuTitle, (byte) 19, null);
				return;
			}
			// The balance comes back as 20927.
			sendMsg = GameClientBase.newPacket(10927);
		} else if (index < 2) {
			// The card types come back as 20921 (loadItems).
			sendMsg = GameClientBase.newPacket(10921);
		} else {
			// Items 3 and 4 only set the text for the lower half of paintMenu; no request is sent.
			description = index == 3 ? "Lưu ý: cách nạp tiền WAP để chuyển đổi một nửa tỷ lệ của thẻ trả trước."
					: "Lưu ý: Xin vui lòng lựa chọn đúng đắn của mệnh giá thẻ trả trước, nếu bạn chọn sai, thẻ nạp tiền, nghỉ hưu, số tài khoản không tăng số lượng.";
			return;
		}
		game.gameLogic.sendPacket(sendMsg);
		// The menu and form handlers ignore input until a reply handler clears this flag.
		GameScreen.waitingReply = true;
	}

	private void exitToHome() {
		// topupScreen is cleared before the state change.
		game.topupScreen = null;
		game.setGameState((byte) 30);
	}

	// Đây là hàm server gửi về khi Nạp tiền
	public final void onTopupResult(Message data) {
		byte result;
		// A result of 0 shows success. Any other value shows the failure text with the number
		// appended, so 3 ends the message with 3.
		if ((result = data.readByte()) == 0)
			game.messageBox.show(null,
					"Chúc mừng thành công top-up của bạn!", (byte) 11);
		else {
			game.messageBox
					.show(null,
							"Xin lỗi, không nạp tiền, hãy thử lại sau Lỗi type =!"
									+ result, (byte) 11);
		}
		GameScreen.waitingReply = false;
	}

}
