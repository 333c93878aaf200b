package unnamed;

/**
 * The player's standing in the guild, as 20471 (the answer to the guild menu request 10471) last
 * sent it: GameScreen.contribution. The guild panel reads it to offer the right choices.
 */
public final class Contribution {
    public boolean inGuild;
    /** Rank in the guild; 0 when not in a guild. */
    public byte memberLevel;
    /** Leader or vice leader: may appoint, expel, edit the description and review applicants. */
    public boolean canManage;
    public String contributionText;
}
