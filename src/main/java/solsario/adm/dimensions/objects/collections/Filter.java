package solsario.adm.dimensions.objects.collections;

import java.util.Collection;

/**
 * Criteria and orders that select and sort objects.
 */
public interface Filter {
  /** @return a live collection of FilterCriterion */
  public Collection criteria();
  /** @return a live collection of FilterOrder */
  public Collection orders();
}
