package solsario.adm.dimensions.objects.core;

/**
 * An id that carries its counterpart: a spec carries the object's uid, a uid carries its spec.
 * The counterpart takes no part in equality.
 */
public interface AdmTwin {
  /** @return the counterpart id, or null when none is set */
  public AdmBaseId getTwin();
}
