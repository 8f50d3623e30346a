package tls2;

/**
 * A cipher engine with a set number of rounds and a level.
 */
public abstract class RoundEngine extends CipherInstance {
    public int level;

    /**
     * Declared to throw EngineException, so a round count can be refused.
     */
    public abstract void setRounds(int rounds) throws EngineException;
}
