/*
 * Supplies the English error texts as constants, plus a Japanese translation table keyed by that
 * exact English text. The static helpers route formatting and exception creation through the
 * shared INSTANCE, which acts as the MessageLocalizer. localize swaps in a translation only when
 * the requested language is Japanese and the text has an entry.
 */
package LorbeRo;

import java.util.Hashtable;

public class ErrorMessages implements MessageLocalizer {
	/**
	 * Shared localizer that format and createException pass to MessageFormatter. It is a public
	 * non-final field, so reassigning it changes which table those helpers use.
	 */
	public static ErrorMessages INSTANCE = new ErrorMessages();
	/**
	 * Each constant doubles as a lookup key, and the constructor repeats the same text as
	 * literals. Editing a constant without editing its matching put leaves that message
	 * untranslated.
	 */
	public static final String ERR_PARAM_SYNTAX = "Invalid parameter. Use the syntax paramname=value.";
	public static final String ERR_METADATA_MISMATCH = "An error occurred while reading the metadata. There is a mismatch in the number of ReferentialConstraint properties for the table.";
	public static final String ERR_TABLE_NOT_FOUND = "Unable to find the table {0}.";
	public static final String ERR_COMPLEX_TYPE = "The Complex Type is invalid.";
	public static final String ERR_UNKNOWN_TYPE = "The type {0} is not a recognized type. Available types are listed on http://docs.oasis-open.org/odata/odata/v4.0/errata02/os/complete/part3-csdl/odata-v4.0-errata02-os-part3-csdl-complete.html#_Toc406397943";
	public static final String ERR_TEMP_TABLE_NAME = "Unable to determine the name of the temporary table used to perform the bulk operation.";
	public static final String ERR_NO_MATCHING_TABLE = "Unable to find a table that matches {0}.";
	public static final String ERR_NAVIGATE_ID = "The Id specified in the NavigateFromUrl was invalid. This value must match the Id of an entity in the OData source.";
	public static final String ERR_NO_RELATIONSHIP = "Unable to find a relationship between the {0} table and the supplied data URL. Select data from a related table or remove the data URL from the connection.";
	public static final String ERR_CANNOT_JOIN = "{0} cannot be joined to {1}. There is no navigation property in the OData structure that navigates from {0} to {1}.";
	public static final String ERR_TOO_MANY_CHILDREN = "Unable to perform the requested join. There are too many child tables of {0} with a one-to-many relationship.";
	public static final String ERR_TOO_MANY_INPUTS = "The function {0} has too many inputs. Input a maximum of {1} inputs.";
	public static final String ERR_UNKNOWN_FUNCTION = "The function {0} is not a recognized OData function.";
	public static final String ERR_BAD_COLUMN_NAME = "The format of the name '{0}' is incorrect. Column references in join queries should be of the form [Schema].(Table|Alias).ColumnName.";
	public static final String ERR_UNRECOGNIZED_RESPONSE = "Unrecognized response from the server.";
	public static final String ERR_NO_TABLES = "The server did not return any tables.";
	public static final String ERR_REQUEST_TOKEN_URL_REQUIRED = "The OAuthRequestTokenURL must be specified when using OAuth version 1.0.";
	public static final String ERR_ACCESS_TOKEN_URL_REQUIRED = "The OAuthAccessTokenURL must be specified.";
	public static final String ERR_CLIENT_CREDENTIALS_REQUIRED = "The OAuthClientId and OAuthClientSecret values must be specified.";
	/**
	 * Maps English text to Japanese text. Hashtable rejects null keys and values, so every entry
	 * needs both strings.
	 */
	private Hashtable<String, String> localizedMessages = null;

	/**
	 * Protected, so the class is normally reached through INSTANCE. Every translation is loaded
	 * here once, and placeholders such as {0} and {1} are kept in each translated text.
	 */
	protected ErrorMessages() {
		localizedMessages = new Hashtable<>();
		localizedMessages.put("Invalid parameter. Use the syntax paramname=value.", "無効なパラメーターです。構文paramname=valueを使用してください。");
		localizedMessages.put("An error occurred while reading the metadata. There is a mismatch in the number of ReferentialConstraint properties for the table.", "メタデータの読み取り中にエラーが発生しました。テーブルのReferentialConstraintプロパティの数に不一致があります。");
		localizedMessages.put("Unable to find the table {0}.", "テーブル{0}が見つかりません。");
		localizedMessages.put("The Complex Type is invalid.", "複合型は無効です。");
		localizedMessages.put("The type {0} is not a recognized type. Available types are listed on http://docs.oasis-open.org/odata/odata/v4.0/errata02/os/complete/part3-csdl/odata-v4.0-errata02-os-part3-csdl-complete.html#_Toc406397943", "型{0}は、認められた型ではありません。使用できる型は、http://msdn.microsoft.com/en-us/library/gg309461.aspxにリストされています。");
		localizedMessages.put("Unable to determine the name of the temporary table used to perform the bulk operation.", "一括操作の実行に使用する一時テーブルの名前を特定できません。");
		localizedMessages.put("Unable to find a table that matches {0}.", "{0}と一致するテーブルが見つかりません。");
		localizedMessages.put("The Id specified in the NavigateFromUrl was invalid. This value must match the Id of an entity in the OData source.", "NavigateFromUrlに指定されたIDは無効でした。この値は、ODataソースにあるエンティティのIDと一致している必要があります。");
		localizedMessages.put("Unable to find a relationship between the {0} table and the supplied data URL. Select data from a related table or remove the data URL from the connection.", "{0}テーブルと提供されたデータURLとの関係が見つかりません。関連するテーブルからデータを選択するか、接続からデータURLを削除してください。");
		localizedMessages.put("{0} cannot be joined to {1}. There is no navigation property in the OData structure that navigates from {0} to {1}.", "{0}を{1}に結合できません。{0}から{1}に移動するOData構造体にNavigationプロパティがありません。");
		localizedMessages.put("Unable to perform the requested join. There are too many child tables of {0} with a one-to-many relationship.", "要求された結合を実行できません。1対多の関係を持つ{0}の子テーブルが多すぎます。");
		localizedMessages.put("The function {0} has too many inputs. Input a maximum of {1} inputs.", "関数{0}の入力が多すぎます。入力は最大{1}個です。");
		localizedMessages.put("The function {0} is not a recognized OData function.", "関数{0}は、認められたOData関数ではありません。");
		localizedMessages.put("The format of the name '{0}' is incorrect. Column references in join queries should be of the form [Schema].(Table|Alias).ColumnName.", "名前'{0}'の形式が正しくありません。Joinクエリーの列参照は、[Schema].(Table|Alias).ColumnNameの形式でなければなりません。");
		localizedMessages.put("Unrecognized response from the server.", "サーバーから認識できない応答がありました。");
		localizedMessages.put("The server did not return any tables.", "サーバーはテーブルを返しませんでした。");
		localizedMessages.put("The OAuthRequestTokenURL must be specified when using OAuth version 1.0.", "OAuthバージョン1.0を使用する場合は、OAuthRequestTokenURLを指定する必要があります。");
		localizedMessages.put("The OAuthAccessTokenURL must be specified.", "OAuthAccessTokenURLを指定する必要があります。");
		localizedMessages.put("The OAuthClientId and OAuthClientSecret values must be specified.", "OAuthClientIdとOAuthClientSecretの値を指定する必要があります。");
	}

	/**
	 * Returns the message unchanged unless language equals MessageFormatter.JAPANESE and an
	 * exact-text entry exists. For example, localize(JAPANESE, ERR_TABLE_NOT_FOUND) returns the
	 * Japanese template with {0} still in it, since no substitution happens here. A null language
	 * throws NullPointerException from equals.
	 */
	public String localize(String language, String message) {
		String result = message;
		if (language.equals(MessageFormatter.JAPANESE)) {
			// Lookup is by exact string, so a message whose parameters were already filled in
			// finds no entry and comes back as is.
			String translated = localizedMessages.get(message);
			if (translated != null) {
				result = translated;
			}
		}

		return result;
	}

	/**
	 * Hands the template and parameters to MessageFormatter with INSTANCE as the localizer.
	 * Callers pass one of the constants above as s so that a translation can be found.
	 */
	public static String format(String s, Object... params) {
		return MessageFormatter.format(INSTANCE, s, params);
	}

	/**
	 * Builds an RsbException through MessageFormatter, with errCode naming the failing operation,
	 * as OAuthAuthorizer does with GetOAuthAuthorizationURL.
	 */
	public static RsbException createException(String errCode, String s, Object... params) {
		return MessageFormatter.createException(INSTANCE, errCode, s, params);
	}

	/**
	 * Alias of createException with identical arguments and result.
	 */
	public static RsbException create(String errCode, String s, Object... params) {
		return createException(errCode, s, params);
	}
}
