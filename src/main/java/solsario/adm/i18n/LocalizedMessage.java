package solsario.adm.i18n;

import java.util.Locale;

/**
 * A message that can be given in the language of a locale
 */
public interface LocalizedMessage {
  public String getLocalizedMessage(Locale locale);
}
