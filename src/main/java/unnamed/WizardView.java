/*
 * Wizard page contract: it receives the wizard type, a callback and device values before
 * onShowView.
 */
package unnamed;

public interface WizardView {
    void setWizardType(int wizardType);

    void setActivityCallback(ActivityCallback callback);

    void setPrivateKey(String key);

    void setJid(String jid);

    void setModelName(String model);

    void onShowView();
}
