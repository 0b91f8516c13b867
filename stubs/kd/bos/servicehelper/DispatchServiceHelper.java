// Stand-in for the host platform: calls another application's service, here the class
// kd.<cloud>.<app>.service.<service> of this process.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Class<?> service = Class.forName("kd." + cloudId + "." + appId + ".service." + serviceName);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName)) {
                    return method.invoke(service.getDeclaredConstructor().newInstance(), params);
                }
            }
            throw new KDException("no service method " + serviceName + "." + methodName);
        } catch (InvocationTargetException e) {
            throw new KDException(e.getCause().getMessage());
        } catch (ReflectiveOperationException e) {
            throw new KDException("no service " + serviceName + ": " + e);
        }
    }
}
