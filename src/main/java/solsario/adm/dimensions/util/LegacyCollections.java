package solsario.adm.dimensions.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection helpers.
 */
public class LegacyCollections {
  private LegacyCollections() {
  }

  /**
   * The list without repeated values, in first-seen order; null gives null.
   */
  public static List asListSet(List list) {
    if (list == null)
      return null;
    List ret = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      if (!ret.contains(list.get(i)))
        ret.add(list.get(i));
    }
    return ret;
  }
}
