// Stand-in for ARouter (com.alibaba.android.arouter; the annotation jar is the real one): routing.
// The real init finds the generated route tables by scanning the APK's dex files; here init(app)
// lists the package com.alibaba.android.arouter.routes on the class path (file: directories and
// jar: archives) and loads every ARouter$$Root$$* (group index) and ARouter$$Providers$$* table.
// A group's routes are loaded the first time one of its paths is used. navigation() starts the
// Activity with the extras (FLAG_ACTIVITY_NEW_TASK when the context is not an Activity;
// startActivityForResult when a request code is given), or returns a new Fragment
// (androidx or android.app) with the extras as its arguments, or the provider instance. A path
// without a route goes to the callback's onLost and is kept in getLostPaths(). inject() sets @Autowired fields from the
// activity's intent extras or the fragment's arguments; the annotation is kept only in the class
// file, so the fields are found by reading it.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ARouter {
    private static final String TAG = "ARouter::";
    private static final String ROUTE_ROOT_PACKAGE = "com.alibaba.android.arouter.routes";
    private static final String ROOT_PREFIX = "ARouter$$Root$$";
    private static final String PROVIDERS_PREFIX = "ARouter$$Providers$$";
    private static final String AUTOWIRED_DESCRIPTOR = "Lcom/alibaba/android/arouter/facade/annotation/Autowired;";

    private static final ARouter sInstance = new ARouter();
    private static volatile boolean sHasInit;
    private static volatile Context sContext;
    private static final List<String> sLostPaths = new CopyOnWriteArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Class<? extends IRouteGroup>> mGroupsIndex = new HashMap<>();
    private final Map<String, RouteMeta> mRoutes = new HashMap<>();
    /**
     * Filled from the provider tables but read by nothing here. The library uses it for
     * navigation(Class), which looks a provider up by its interface, and this stub has no such
     * method.
     */
    private final Map<String, RouteMeta> mProvidersIndex = new HashMap<>();
    private final Map<Class<?>, IProvider> mProviders = new HashMap<>();
    private boolean mTablesLoaded;

    private ARouter() {
    }

    public static void init(Application application) {
        sContext = application;
        sInstance.loadTables();
        sHasInit = true;
    }

    public static ARouter getInstance() {
        if (!sHasInit) {
            // The library throws its own InitException with this message; here it is an
            // IllegalStateException, so a catch for the library type will not match.
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return sInstance;
    }

    /** The paths navigation() found no route for, oldest first (lets a test see where the app went). */
    public static List<String> getLostPaths() {
        return sLostPaths;
    }

    public Postcard build(String path) {
        if (path == null || path.isEmpty()) {
            // The library throws its HandlerException here rather than IllegalArgumentException.
            throw new IllegalArgumentException("ARouter::Parameter is invalid!");
        }
        return new Postcard(path, extractGroup(path));
    }

    /** "/ui/EditNameActivity" -> "ui"; null when the path has no group part. */
    private static String extractGroup(String path) {
        if (!path.startsWith("/")) {
            // A path that does not start with "/" gets a null group here and is later reported
            // lost; the library's build throws a HandlerException for it instead.
            return null;
        }
        int end = path.indexOf('/', 1);
        return end > 1 ? path.substring(1, end) : null;
    }

    // ---- route tables ----

    private synchronized void loadTables() {
        if (mTablesLoaded) {
            return;
        }
        ClassLoader classLoader = ARouter.class.getClassLoader();
        for (String className : listRouteClasses(classLoader)) {
            String simpleName = className.substring(ROUTE_ROOT_PACKAGE.length() + 1);
            try {
                // Only root and provider tables are loaded. The library also loads the
                // ARouter$$Interceptors$$ tables, so no interceptor ever runs in this stub.
                if (isTable(simpleName, ROOT_PREFIX)) {
                    ((IRouteRoot) Class.forName(className, true, classLoader).getConstructor().newInstance())
                            .loadInto(mGroupsIndex);
                } else if (isTable(simpleName, PROVIDERS_PREFIX)) {
                    ((IProviderGroup) Class.forName(className, true, classLoader).getConstructor().newInstance())
                            .loadInto(mProvidersIndex);
                }
            } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                Log.e(TAG, "Cannot load route table " + className, e);
            }
        }
        mTablesLoaded = true;
        Log.i(TAG, "Loaded " + mGroupsIndex.size() + " route groups and " + mProvidersIndex.size() + " providers");
    }

    /** A table class itself, not one of its inner classes. */
    private static boolean isTable(String simpleName, String prefix) {
        return simpleName.startsWith(prefix) && simpleName.indexOf('$', prefix.length()) < 0;
    }

    private static TreeSet<String> listRouteClasses(ClassLoader classLoader) {
        TreeSet<String> classNames = new TreeSet<>();
        String packagePath = ROUTE_ROOT_PACKAGE.replace('.', '/');
        try {
            Enumeration<URL> urls = classLoader.getResources(packagePath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            addClassName(classNames, file.getName());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith(packagePath + "/") && name.indexOf('/', packagePath.length() + 1) < 0) {
                                addClassName(classNames, name.substring(packagePath.length() + 1));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot list " + ROUTE_ROOT_PACKAGE, e);
        }
        return classNames;
    }

    private static void addClassName(TreeSet<String> classNames, String fileName) {
        if (fileName.endsWith(".class")) {
            classNames.add(ROUTE_ROOT_PACKAGE + "." + fileName.substring(0, fileName.length() - ".class".length()));
        }
    }

    /** Finds the route of the postcard's path, loading its group on first use; false when lost. */
    private synchronized boolean completion(Postcard postcard) {
        RouteMeta meta = mRoutes.get(postcard.getPath());
        if (meta == null) {
            Class<? extends IRouteGroup> groupClass = mGroupsIndex.remove(postcard.getGroup());
            if (groupClass == null) {
                return false;
            }
            try {
                groupClass.getConstructor().newInstance().loadInto(mRoutes);
            } catch (ReflectiveOperationException | LinkageError e) {
                Log.e(TAG, "Cannot load group " + postcard.getGroup(), e);
                return false;
            }
            meta = mRoutes.get(postcard.getPath());
            if (meta == null) {
                return false;
            }
        }
        postcard.setDestination(meta.getDestination());
        postcard.setType(meta.getType());
        postcard.setPriority(meta.getPriority());
        postcard.setExtra(meta.getExtra());
        postcard.setParamsType(meta.getParamsType());
        if (meta.getType() == RouteType.PROVIDER) {
            IProvider provider = mProviders.get(meta.getDestination());
            if (provider == null) {
                try {
                    provider = (IProvider) meta.getDestination().getConstructor().newInstance();
                    provider.init(sContext);
                    mProviders.put(meta.getDestination(), provider);
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Log.e(TAG, "Cannot create provider " + meta.getDestination(), e);
                    return false;
                }
            }
            postcard.setProvider(provider);
        }
        return true;
    }

    // ---- navigation ----

    public Object navigation(Context context, Postcard postcard, int requestCode, NavigationCallback callback) {
        // No interceptor chain runs before the route is used. In the library, postcards outside
        // the green channel pass the registered interceptors first, which can end in onInterrupt;
        // this stub never calls onInterrupt.
        if (!completion(postcard)) {
            Log.w(TAG, "There is no route matched the path [" + postcard.getPath() + "], in group ["
                    + postcard.getGroup() + "]");
            sLostPaths.add(postcard.getPath());
            // With no callback, the library hands a lost postcard to a registered DegradeService;
            // this stub only records the path.
            if (callback != null) {
                callback.onLost(postcard);
            }
            return null;
        }
        if (callback != null) {
            callback.onFound(postcard);
        }
        final Context currentContext = context == null ? sContext : context;
        switch (postcard.getType()) {
            case ACTIVITY:
                final Intent intent = new Intent(currentContext, postcard.getDestination());
                intent.putExtras(postcard.getExtras());
                if (postcard.getFlags() != 0) {
                    intent.setFlags(postcard.getFlags());
                }
                if (!(currentContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                runInMainThread(() -> startActivity(requestCode, currentContext, intent, postcard, callback));
                return null;
            case PROVIDER:
                return postcard.getProvider();
            case FRAGMENT:
                try {
                    Object instance = postcard.getDestination().getConstructor().newInstance();
                    if (instance instanceof androidx.fragment.app.Fragment) {
                        ((androidx.fragment.app.Fragment) instance).setArguments(postcard.getExtras());
                    } else if (instance instanceof android.app.Fragment) {
                        ((android.app.Fragment) instance).setArguments(postcard.getExtras());
                    }
                    return instance;
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "Fetch fragment instance error, " + e);
                    return null;
                }
            default:
                return null;
        }
    }

    private void runInMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mMainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    private static void startActivity(int requestCode, Context context, Intent intent, Postcard postcard,
                                      NavigationCallback callback) {
        // For a request code with a context that is not an Activity, the library only logs a
        // warning and starts nothing; this stub starts the activity without asking for a result.
        if (requestCode >= 0 && context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, null);
        } else {
            context.startActivity(intent);
        }
        if (postcard.getEnterAnim() != -1 && postcard.getExitAnim() != -1 && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(postcard.getEnterAnim(), postcard.getExitAnim());
        }
        if (callback != null) {
            callback.onArrival(postcard);
        }
    }

    // ---- @Autowired injection ----

    public void inject(Object thiz) {
        Bundle source = null;
        if (thiz instanceof Activity) {
            Intent intent = ((Activity) thiz).getIntent();
            source = intent == null ? null : intent.getExtras();
        } else if (thiz instanceof androidx.fragment.app.Fragment) {
            source = ((androidx.fragment.app.Fragment) thiz).getArguments();
        } else if (thiz instanceof android.app.Fragment) {
            source = ((android.app.Fragment) thiz).getArguments();
        }
        if (source == null) {
            return;
        }
        for (Class<?> type = thiz.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Map.Entry<String, String> entry : readAutowiredFields(type).entrySet()) {
                String key = entry.getValue().isEmpty() ? entry.getKey() : entry.getValue();
                if (!source.containsKey(key)) {
                    continue;
                }
                try {
                    Field field = type.getDeclaredField(entry.getKey());
                    Object value = source.get(key);
                    if (value == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(thiz, value);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    Log.w(TAG, "Cannot inject " + type.getName() + "." + entry.getKey() + ": " + e);
                }
            }
        }
    }

    /** Field name -> @Autowired name ("" when unnamed), read from the class file. */
    private static Map<String, String> readAutowiredFields(Class<?> type) {
        Map<String, String> fields = new LinkedHashMap<>();
        ClassLoader classLoader = type.getClassLoader();
        if (classLoader == null) {
            return fields;
        }
        try (InputStream stream = classLoader.getResourceAsStream(type.getName().replace('.', '/') + ".class")) {
            if (stream == null) {
                return fields;
            }
            DataInputStream in = new DataInputStream(stream);
            in.readInt();
            in.readUnsignedShort();
            in.readUnsignedShort();
            int poolCount = in.readUnsignedShort();
            String[] utf8 = new String[poolCount];
            for (int i = 1; i < poolCount; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1:
                        utf8[i] = in.readUTF();
                        break;
                    case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                        in.skipBytes(4);
                        break;
                    case 5: case 6:
                        in.skipBytes(8);
                        i++;
                        break;
                    case 7: case 8: case 16: case 19: case 20:
                        in.skipBytes(2);
                        break;
                    case 15:
                        in.skipBytes(3);
                        break;
                    default:
                        return fields;
                }
            }
            in.skipBytes(6);
            in.skipBytes(2 * in.readUnsignedShort());
            int fieldCount = in.readUnsignedShort();
            for (int f = 0; f < fieldCount; f++) {
                in.readUnsignedShort();
                String fieldName = utf8[in.readUnsignedShort()];
                in.readUnsignedShort();
                int attributeCount = in.readUnsignedShort();
                for (int a = 0; a < attributeCount; a++) {
                    String attributeName = utf8[in.readUnsignedShort()];
                    int length = in.readInt();
                    if ("RuntimeInvisibleAnnotations".equals(attributeName)
                            || "RuntimeVisibleAnnotations".equals(attributeName)) {
                        int annotationCount = in.readUnsignedShort();
                        for (int n = 0; n < annotationCount; n++) {
                            String name = readAnnotation(in, utf8);
                            if (name != null) {
                                fields.put(fieldName, name);
                            }
                        }
                    } else {
                        in.skipBytes(length);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot read the class file of " + type.getName() + ": " + e);
        }
        return fields;
    }

    /** Reads one annotation; returns its "name" ("" if absent) when it is @Autowired, else null. */
    private static String readAnnotation(DataInputStream in, String[] utf8) throws IOException {
        String annotationType = utf8[in.readUnsignedShort()];
        boolean autowired = AUTOWIRED_DESCRIPTOR.equals(annotationType);
        String name = "";
        int pairs = in.readUnsignedShort();
        for (int p = 0; p < pairs; p++) {
            String elementName = utf8[in.readUnsignedShort()];
            String value = readElementValue(in, utf8);
            if (autowired && "name".equals(elementName) && value != null) {
                name = value;
            }
        }
        return autowired ? name : null;
    }

    /** Reads one element value; returns it when it is a string constant, else null. */
    private static String readElementValue(DataInputStream in, String[] utf8) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case 's':
                return utf8[in.readUnsignedShort()];
            case 'B': case 'C': case 'D': case 'F': case 'I': case 'J': case 'S': case 'Z': case 'c':
                in.skipBytes(2);
                return null;
            case 'e':
                in.skipBytes(4);
                return null;
            case '@':
                readAnnotation(in, utf8);
                return null;
            case '[':
                int count = in.readUnsignedShort();
                for (int i = 0; i < count; i++) {
                    readElementValue(in, utf8);
                }
                return null;
            default:
                throw new IOException("bad element value tag " + tag);
        }
    }
}
