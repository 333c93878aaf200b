package unnamed;

/**
 * Encodes the card password of the top-up request 10923 with the session key the client sent in
 * its 2017 login, so the password never travels as typed: each character is XORed with the key
 * character at the same place (the key repeats) and written as two hex digits.
 */
final class PasswordEncoder {

	static String encode(String key, String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			int c = (text.charAt(i) ^ key.charAt(i % key.length())) & 0xFF;
			sb.append("0123456789abcdef".charAt(c >> 4)).append("0123456789abcdef".charAt(c & 15));
		}
		return sb.toString();
	}
}
