/*
 * Lets callers run an object's method off the main thread by naming it. executorMethod uses a
 * cached pool, so concurrent calls each get a thread, while executorMethodSequence queues calls on
 * one thread so they run in submission order. Both go through execute, which finds the method at
 * run time with findMethod by walking the target's class chain and choosing among same-named
 * candidates with fits and isMoreSpecific. Both of those compare primitive parameters through
 * their box classes. The single instance from getInstance owns both executors.
 */
package com.welmenia.sclive.api.thread;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a method of an object by name on a worker thread and hands (methodName, result) to the
 * callback on the main thread. The result is null when the method throws.
 */
public class ThreadExecutorUtil {

	/**
	 * Created lazily by getInstance; every caller shares its two executors.
	 */
	private static ThreadExecutorUtil threadExecutorUtil;

	/**
	 * Maps each of the eight primitive types to its wrapper, so a boxed argument such as Integer 5
	 * can be tested against an int parameter.
	 */
	private static final Map<Class<?>, Class<?>> BOXES = new HashMap<Class<?>, Class<?>>();
	static {
		BOXES.put(boolean.class, Boolean.class);
		BOXES.put(byte.class, Byte.class);
		BOXES.put(short.class, Short.class);
		BOXES.put(char.class, Character.class);
		BOXES.put(int.class, Integer.class);
		BOXES.put(long.class, Long.class);
		BOXES.put(float.class, Float.class);
		BOXES.put(double.class, Double.class);
	}

	// 并发任务: a task that never returns does not hold up the others
	private final ExecutorService executor = Executors.newCachedThreadPool();
	// 顺序任务: one at a time, in order
	private final ExecutorService sequence = Executors.newSingleThreadExecutor();

	/**
	 * Synchronized so two threads calling it at once cannot each create an instance.
	 */
	public static synchronized ThreadExecutorUtil getInstance() {
		if (threadExecutorUtil == null) {
			threadExecutorUtil = new ThreadExecutorUtil();
		}
		return threadExecutorUtil;
	}

	public void executorMethod(ThreadExecutorMethodCallBack callBack, Object target, String methodName, Object... args) {
		execute(executor, callBack, target, methodName, args);
	}

	public void executorMethodSequence(ThreadExecutorMethodCallBack callBack, Object target, String methodName, Object... args) {
		execute(sequence, callBack, target, methodName, args);
	}

	/**
	 * An interrupt ends the wait early: the trace is printed and the method returns normally, with
	 * the thread's interrupt status left cleared.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void execute(ExecutorService service, final ThreadExecutorMethodCallBack callBack, final Object target,
			final String methodName, final Object... args) {
		service.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					// The lookup is inside the try, so a null target, a missing method or an
					// exception thrown by the method all leave result null, and the callback still
					// runs.
					Method method = findMethod(target.getClass(), methodName, args);
					// Lets private and package-private methods found by findMethod be invoked.
					method.setAccessible(true);
					result = method.invoke(target, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Object value = result;
				if (callBack != null) {
					// A new Handler on the main looper for each call delivers the result on the UI
					// thread; with no callback the result is dropped.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callBack.callBack(methodName, value);
						}
					});
				}
			}
		});
	}

	/**
	 * The most specific method of that name, declared by the class or a superclass, whose
	 * parameters take the arguments.
	 */
	private static Method findMethod(Class<?> classTarget, String methodName, Object[] args) throws NoSuchMethodException {
		Method best = null;
		// Walks from the target's own class up to Object, so a subclass's method is seen first. A
		// superclass method with identical parameters is not more specific, so it never replaces
		// the subclass's.
		for (Class<?> c = classTarget; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				// For "load" with the argument "a", load(String) beats load(Object), since String
				// is assignable to Object and the types differ; if neither of two candidates is
				// more specific, the one found first is kept.
				if (method.getName().equals(methodName) && fits(method.getParameterTypes(), args)
						&& (best == null || isMoreSpecific(method, best))) {
					best = method;
				}
			}
		}
		if (best == null) {
			throw new NoSuchMethodException(classTarget.getName() + "." + methodName);
		}
		return best;
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any reference parameter but no primitive one; a non-null
			// argument must be an instance of the parameter type, boxed when primitive.
			if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	// 参数类型都能传给另一个方法且不完全相同
	private static boolean isMoreSpecific(Method method, Method other) {
		Class<?>[] types = method.getParameterTypes();
		Class<?>[] others = other.getParameterTypes();
		boolean differs = false;
		// Both methods fit the same arguments, so their parameter arrays have the same length.
		for (int i = 0; i < types.length; i++) {
			if (!box(others[i]).isAssignableFrom(box(types[i]))) {
				return false;
			}
			differs |= types[i] != others[i];
		}
		return differs;
	}

	private static Class<?> box(Class<?> type) {
		return type.isPrimitive() ? BOXES.get(type) : type;
	}

}
