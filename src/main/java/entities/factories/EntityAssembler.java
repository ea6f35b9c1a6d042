/*
 * Turns entity data into live entities by naming convention: "KeyData" names the entity "Key", and
 * a "KeyFactory" in this package is used when one exists. Factories are cached by simple class
 * name, either injected up front or built lazily with a no-arg constructor. Without a factory, the
 * entity is built reflectively from its data and registered with the entity, spawnpoint and rail
 * managers.
 */
package entities.factories;

import entities.Entity;
import entities.EntityManager;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnpointManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rail.RailManager;

import servicelocator.SL;

public class EntityAssembler {

  /**
   * Injected factories win, because assemble only instantiates a factory when its key is absent.
   */
  private final Map<String, Object> factories = new HashMap<>();
  
  /**
   * Needed for factories whose constructors take arguments, such as those taking a Map, since
   * assemble can only create no-arg ones.
   */
  public void injectFactory(Object factory) {
    String fn = extractClassName(factory);
    factories.put(fn, factory);
  }

  private String extractClassName(Object o) {
    // Keeps the part after the last dot and then after the last "$", so "entities.Key$KeyData"
    // gives "KeyData".
    String tmp[] = o.getClass().getName().split("\\.");
    tmp = tmp[tmp.length - 1].split("\\$");
    return tmp[tmp.length - 1];
  }

  // Uses a matching "<Name>Factory" if one exists, otherwise constructs the entity directly from its data.
  public Entity<?> assemble(Entity.EntityData ed) {
    Class<?> cd = ed.getClass();
    String dataClassName = extractClassName(ed);
    // Cuts at the last "Data", so "KeyData" gives "Key"; a name without "Data" makes substring
    // throw, and that exception reaches the caller.
    String className = dataClassName.substring(0, dataClassName.lastIndexOf("Data"));

    try {
      String factoryClassName = className + "Factory";

      Class<?> c;
      try {
        c = Class.forName("entities.factories." + factoryClassName);
      } catch (ClassNotFoundException e) {
        c = null;
      }

      if (c != null) {
        if (!factories.containsKey(factoryClassName)) {
          Constructor<?> cc = c.getConstructor();
          factories.put(factoryClassName, cc.newInstance());
        }
        Object factory = factories.get(factoryClassName);

        // Matches create only by the exact runtime data class, so a create that takes further
        // parameters is not found and null is returned.
        Method m = c.getMethod("create", cd);
        return (Entity<?>) m.invoke(factory, ed);
      } else {
        Class<?> ec = createEntityClassObject(className);
        Constructor<?> cc = ec.getConstructor(cd);
        Object entity = cc.newInstance(ed);
        SL.get(EntityManager.class).addDeferred((Entity<?>) entity);
        if (entity instanceof ISpawnpoint)
          SL.get(SpawnpointManager.class).addSpawnpoint((ISpawnpoint) entity);
        // Rail candidates come from a public createRC returning one candidate or, failing that,
        // from createRCs returning a list; entities with neither add none.
        if (!SL.get(RailManager.class).isHardened())
          try {
            Method createRCMethod = ec.getMethod("createRC");
            Object ret = createRCMethod.invoke(entity);
            if (ret instanceof RailManager.RailCandidate)
              SL.get(RailManager.class).addCandidate((RailManager.RailCandidate) ret);
          } catch (NoSuchMethodException e) {
            try {
              Method createRCMethod = ec.getMethod("createRCs");
              Object ret = createRCMethod.invoke(entity);
              if (ret instanceof List<?>) {
                List<?> rcs = (List<?>) ret;
                for (Object rc : rcs)
                  SL.get(RailManager.class).addCandidate((RailManager.RailCandidate) rc);
              }
            } catch (NoSuchMethodException e1) {
            }
          }
        return (Entity<?>) entity;
      }

    } catch (SecurityException e) {
      // Each reflective failure is printed and ends in the null return below.
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Searches the packages in this order and returns the first match, or returns null after
   * printing once none match.
   */
  private Class<?> createEntityClassObject(String className) {
    Class<?> ec = null;
    try {
      ec = Class.forName("entities." + className);
    } catch (ClassNotFoundException e) {
      try {
        ec = Class.forName("entities.spawn." + className);
      } catch (ClassNotFoundException e1) {
        try {
          ec = Class.forName("entities.trigger." + className);
        } catch (ClassNotFoundException e2) {
          try {
            ec = Class.forName("entities.chunks." + className);
          } catch (ClassNotFoundException e3) {
            try {
              ec = Class.forName("entities.enemies." + className);
            } catch (ClassNotFoundException e4) {
              try {
                ec = Class.forName("entities.fluids." + className);
              } catch (ClassNotFoundException e5) {
                try {
                  ec = Class.forName("entities.dummies." + className);
                } catch (ClassNotFoundException e6) {
                  try {
                    ec = Class.forName("entities.deco." + className);
                  } catch (ClassNotFoundException e7) {
                    e7.printStackTrace();
                  }
                }
              }
            }
          }
        }
      }
    }
    return ec;
  }

}
