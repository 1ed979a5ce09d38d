package solsario.adm.dimensions.objects.core;

import java.util.List;

import solsario.adm.dimensions.util.Encoding;

/**
 * A spec made of a list of components (String). Its spec text joins the components, each escaped
 * with Encoding.escapeSpec, with ':', so Encoding.parseSpecList gives the components back.
 */
public class AdmComplexSpec extends AdmSpec {
  private List _specComponents;

  public AdmComplexSpec(List specComponents, Class objType) {
    super(toSpec(specComponents), objType);
    _specComponents = specComponents;
  }

  /** The scope ids are copied. */
  public AdmComplexSpec(List specComponents, Class objType, List scopeObjects) {
    super(toSpec(specComponents), objType, scopeObjects);
    _specComponents = specComponents;
  }

  public List getSpecComponents() {
    return _specComponents;
  }

  private static String toSpec(List specComponents) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < specComponents.size(); i++) {
      if (i > 0)
        sb.append(':');
      sb.append(Encoding.escapeSpec((String)specComponents.get(i)));
    }
    return sb.toString();
  }
}
