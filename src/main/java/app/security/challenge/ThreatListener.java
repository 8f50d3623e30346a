/*
 * Callback contract: an implementer receives reportThreat calls, each pairing one of three
 * Severity levels with one of seven ThreatType values from the nested enums.
 */
package app.security.challenge;

public interface ThreatListener {

    enum Severity {LOW, MEDIUM, HIGH}

    enum ThreatType {
        ROOT,
        TAMPERED,
        INSTALLED_FROM_UNTRUSTED_STORE,
        HOOK,
        EMULATOR,
        DEBUGGING,
        DEBUG_ENABLED
    }

    void reportThreat(Severity severity, ThreatType type);
}
