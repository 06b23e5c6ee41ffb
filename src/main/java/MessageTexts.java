/**
 * Holds Russian user-facing message texts as static strings shared across the program. The first
 * five are non-final, so any code can reassign them at runtime, while the two connection-error
 * texts are constants.
 */
public class MessageTexts {
	public static String attentionTitle = "Внимание";
	public static String infoTitle = "Информация";
	public static String confirmQuestion = "Вы согласны?";
	public static String noItemsText = "Нет элементов для отображения";
	public static String registeredWelcome = "Вы зарегистрированы. Добро пожаловать!";
	/**
	 * This text and the next are identical apart from the numeric code at their start, 110 here
	 * and 109 below.
	 */
	public static final String connectionError110 = "Ошибка 110:Не удается подключиться к серверу. " +
			"Проверьте настройки передачи данных в телефоне и убедитесь в наличии соединения с сетью." +
			" Примечание: Для работы программы Вам необходима подключенная услуга GPRS-Internet";
	public static final String connectionError109 = "Ошибка 109:Не удается подключиться к серверу. " +
			"Проверьте настройки передачи данных в телефоне и убедитесь в наличии соединения с сетью." +
			" Примечание: Для работы программы Вам необходима подключенная услуга GPRS-Internet";
}
