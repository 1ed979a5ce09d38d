package solsario.adm.dimensions.objects.collections;

import java.util.List;
import java.util.Vector;

/**
 * An AdmObjectList held in a Vector.
 */
public class AdmObjectListImpl extends Vector implements AdmObjectList {
  /** Copies the given objects. */
  public AdmObjectListImpl(List objects) {
    super(objects);
  }
}
