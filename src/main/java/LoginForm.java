/*
 * Builds the login form, filled in with the account's name and password and limited to 32
 * characters each. Register mode adds password confirmation and e-mail fields, and swaps OK and
 * register for the register-OK and login commands. Every command goes to the mail list's listener.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class LoginForm extends Form {
	TextField loginField;
	TextField passwordField;
	TextField confirmField;
	TextField emailField;
	MailList mailList;

    public LoginForm(MailList mailList, boolean register) {
        super("");
        this.mailList = mailList;
        // Constraint 0 is TextField.ANY, so the login field accepts any text.
        this.loginField = new TextField("Login", this.mailList.account.name, 32, 0);
        this.passwordField = new TextField("Password", this.mailList.account.password, 32, TextField.PASSWORD);
        this.addCommand(MailList.exitCommand);
        this.addCommand(MailList.okCommand);
        this.addCommand(MailList.registerCommand);
        this.append(loginField);
        this.append(passwordField);
		if (register) {

	        this.confirmField = new TextField("Confirm password", "", 32, TextField.PASSWORD);
	        this.emailField = new TextField("E-mail", "", 128, 0);

	        this.addCommand(MailList.registerOkCommand);
	        this.addCommand(MailList.loginCommand);
	        this.removeCommand(MailList.okCommand);
	        this.removeCommand(MailList.registerCommand);

	        this.append(confirmField);
	        this.append(emailField);
		}
        this.setCommandListener(this.mailList);
    }
}
