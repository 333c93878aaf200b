/*
 * Holds one account's fields; isGm reports true only when the account type is exactly "GM", and
 * null gives false.
 */
package unnamed;

final class AccountInfo
{
	long accountId;
	String accountType;
	long createdTime;
	byte region;
	String nickname;
	String email;
	byte status;

	public final boolean isGm()
	{
		if (accountType != null
				&& accountType.equals("GM"))
			return true;

		return false;
	}
}
