package solsario.adm.framework;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * FML processor that builds application objects, framework services
 * and user command sets from FML elements
 */
public class FMLApplication extends FMLBasicTypes {
  public FMLApplication() {}

  public FMLApplication(FMLListener listener) throws FMLException  {
    super(listener);
  }

  public FMLApplication(List listeners) {
    super(listeners);
  }

  public FMLApplication(String fileName) throws FMLException, Exception {
    super(fileName);
  }

  public FMLApplication(String fileName, FMLListener listener) throws FMLException, Exception {
    super(fileName, listener);
  }

  public FMLApplication(String fileName, List listeners) throws FMLException, Exception {
    super(fileName, listeners);
  }

  public FMLApplication(InputStream in) throws FMLException, Exception {
    super(in);
  }

  public FMLApplication(InputStream in, FMLListener listener) throws FMLException, Exception {
    super(in, listener);
  }

  public FMLApplication(InputStream in, List listeners) throws FMLException, Exception {
    super(in, listeners);
  }

  /**
   * Construct an object by invoking its constructor and call all methods using the <args> and
   * <callmethod> tags present in the element
   * @param element
   * @param fire
   * @return The reflect constructed Object
   */
  public Object processBean(Element element, Boolean fire) throws FMLException, Exception {
    if (element == null) return null;

    // The class comes from the 'class' attribute. An unknown name throws ClassNotFoundException.
    Class elementClass = Class.forName(element.getAttribute("class"));
    List kids = fmlProcessKids(element, null);

    // get all the args parameter for the constructor
    List objs = new Vector(), casts = new Vector();
    Object childObject = null;
    Element childElement = null;
    // kids holds pairs: a child element followed by its processed result. The index therefore
    // advances by two per pass.
    for (int i = 0; i < kids.size(); i++) {
      childElement = (Element)kids.get(i++);
      childObject = kids.get(i);
      if (childElement.getTagName().equalsIgnoreCase("args")) {
        objs.add(getObjectsFromKids((List)childObject));
        casts.add(getCastsFromKids((List)childObject));
      }
    }
    Object retObject = null;
    // Without args children, the public no-argument constructor is used.
    if (objs.size() > 0) {
      Constructor elementConstructor = elementClass.getConstructor((Class[])((List)casts.get(0)).toArray(new Class[0]));
      if (elementConstructor != null)
        retObject = elementConstructor.newInstance(((List)objs.get(0)).toArray());
      else
        retObject = elementClass.newInstance();
    }
    else
      retObject = elementClass.newInstance();

    //for all callmethod element do a method call
    Method callMethod = null;
    // Each callmethod child is invoked on the new object in document order, after construction.
    // The method is found by its 'name' attribute among public methods.
    for (int i = 0; i < kids.size(); i++) {
      childElement = (Element)kids.get(i++);
      childObject = kids.get(i);
      if (childElement.getTagName().equalsIgnoreCase("callmethod")) {
        callMethod = elementClass.getMethod(childElement.getAttribute("name"), (Class[])getCastsFromKids((List)childObject).toArray(new Class[0]));
        if (callMethod != null)
          callMethod.invoke(retObject, getObjectsFromKids((List)childObject).toArray());
      }
    }
    return retObject;
  }

  /**
   * return an instance of FrameWorkService bean wrapping the first
   * FrameWorkService found among the FMLListeners.
   * @param element
   * @param fire
   * @return  The new FrameWorkService, or null if no listener is a FrameWorkService
   */
  public Object processFmlApplication(Element element, Boolean fire) throws FMLException, Exception {
    Object listener = null;
    ServiceContainer alternativeContainer = null;

    //find the ServiceContainer listener
    Object[] listeners = getFMLListeners().toArray();
    for (int i = 0; i < listeners.length && alternativeContainer == null; i++) {
      listener = listeners[i];
      if (listener instanceof FrameWorkService)
        alternativeContainer = (ServiceContainer) listener;
    }

    if (alternativeContainer == null) return null;

    //create a FrameWorkService with same feature than ServiceContainer listener found
    FrameWorkService fwService = new FrameWorkService(alternativeContainer);
    //connect it with a FMLApplication reading the file named by the element
    fwService.setFMLProcessor(new FMLApplication((String)processString(element, fire), fwService));
    return fwService;
  }

  /**
   * Instantiate a UserCommands object for the file named by the element
   * content.
   */
  public Object processFmlCommands(Element element, Boolean fire) throws FMLException, Exception {
    // The element content is taken as the file name.
    String fileName = (String)processString(element, fire);

    //read user commands
    UserCommands userCommands = new UserCommands(fileName); // return an UserCommands object

    return userCommands;
  }
}
