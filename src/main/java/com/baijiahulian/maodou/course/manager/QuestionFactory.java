/*
 * Keeps one shared registry that maps an integer question type to a view class and a rule
 * ("regulation") class, and builds both by reflection on request. register fills the two maps side
 * by side, so a type's view and regulation stay paired. getBaseQuestionView looks up the view
 * class, calls its public Context constructor, then attaches a fresh regulation from
 * getBaseQuestionQuestion. A missing context, an unregistered type or a reflection exception is
 * logged and answered with ErrorEmptyQuestionView or ErrorRegulation rather than thrown. Types
 * must therefore be registered before views are requested, or every lookup lands on the error
 * objects.
 */
package com.baijiahulian.maodou.course.manager;

import android.content.Context;

import com.ixtavan.ei.common.utils.XLog;
import com.baijiahulian.maodou.course.data.Question2;
import com.baijiahulian.maodou.course.question.interfaces.IQuestionFactory;
import com.baijiahulian.maodou.course.question.view.BaseQuestionView;
import com.baijiahulian.maodou.course.question.view.ErrorEmptyQuestionView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class QuestionFactory implements IQuestionFactory {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile QuestionFactory instance = null;

    /**
     * Keyed by question type, so registering the same type again replaces the earlier class.
     */
    private Map<Integer, Class<? extends BaseQuestionView>> viewClasses;

    private Map<Integer, Class<? extends BaseRegulation>> regulationClasses;

    private int invalidType = Integer.MIN_VALUE;

    private QuestionFactory() {
        viewClasses = new HashMap<Integer, Class<? extends BaseQuestionView>>();
        regulationClasses = new HashMap<Integer, Class<? extends BaseRegulation>>();

    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each building one.
     */
    public static QuestionFactory getInstance() {
        if (instance == null) {
            synchronized (QuestionFactory.class) {
                if (instance == null) {
                    instance = new QuestionFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public void register(int type, Class<? extends BaseQuestionView> viewClass) {
        // Types registered without a rule class get EmptyRegulation, so the regulation lookup
        // finds a class rather than falling to ErrorRegulation.
        register(type, viewClass, EmptyRegulation.class);
    }

    @Override
    public void register(int type, Class<? extends BaseQuestionView> viewClass, Class<? extends BaseRegulation> regulationClass) {
        // The maps are plain HashMaps with no locking, so registration and lookups running on
        // different threads are not coordinated.
        viewClasses.put(type, viewClass);
        regulationClasses.put(type, regulationClass);
    }

    @Override
    public int getQuestionTypeCount() {
        return 0;
    }


    @Override
    public BaseQuestionView getBaseQuestionView(Context context, int type) {
        // No position is known here, so -1 is passed through to the error view and the regulation
        // lookup.
        return getBaseQuestionView(context, Integer.valueOf(-1), type);
    }

    @Override
    public BaseQuestionView getBaseQuestionView(Context context, Question2 question2) {
        // question2 must be non-null, because its type is read straight away.
        return getBaseQuestionView(context, question2.getType());
    }

    @Override
    public BaseQuestionView getBaseQuestionView(Context context, Integer position, int type) {
        if (context == null) {
            XLog.INSTANCE.debug("QuestionFactroy", "context is null : " + type);
            // position is unboxed in every fallback, so a null position throws here instead of
            // returning the error view.
            return new ErrorEmptyQuestionView(context, type, position.intValue());
        }
        if (viewClasses == null) {
            XLog.INSTANCE.debug("QuestionFactroy", "questionViewConfig is null : " + type);
            return new ErrorEmptyQuestionView(context, type, position.intValue());
        }
        Class viewClass = viewClasses.get(type);
        if (viewClass == null) {
            XLog.INSTANCE.debug("QuestionFactroy", "class is null : " + type);
            return new ErrorEmptyQuestionView(context, type, position.intValue());
        }
        XLog.INSTANCE.debug("QuestionFactroy", "view class : " + viewClass.getSimpleName());
        XLog.INSTANCE.debug("QuestionFactroy", "context : " + context);
        Constructor constructor = null;
        try {
            // Only a public constructor taking exactly one Context is found; a view class without
            // one ends in the fallback below.
            constructor = viewClass.getConstructor(Context.class);
            XLog.INSTANCE.debug("QuestionFactroy", "constructor : " + constructor);
            if (constructor != null) {
                BaseQuestionView view = (BaseQuestionView) constructor.newInstance(context);
                XLog.INSTANCE.debug("QuestionFactroy", "view : " + view);
                // Each view gets its own newly built regulation; if that fails, the view is still
                // returned, carrying an ErrorRegulation.
                BaseRegulation regulation = getBaseQuestionRegulation(position, type);
                view.setQuestionRegulation(regulation);
                return view;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the four reflection exceptions, which are printed and not
        // rethrown.
        XLog.INSTANCE.debug("QuestionFactroy", "view default error empty");
        return new ErrorEmptyQuestionView(context, type, position.intValue());
    }

    @Override
    public BaseRegulation getBaseQuestionRegulation(Integer position, int type) {
        if (regulationClasses == null) {
            XLog.INSTANCE.debug("QuestionFactroy", "questionViewConfig is null : " + type);
            return new ErrorRegulation();
        }
        Class viewClass = regulationClasses.get(type);
        if (viewClass == null) {
            XLog.INSTANCE.debug("QuestionFactroy", "class is null : " + type);
            return new ErrorRegulation();
        }
        XLog.INSTANCE.debug("QuestionFactroy", "view class : " + viewClass.getSimpleName());
        Constructor constructor = null;
        try {
            constructor = viewClass.getConstructor();
            XLog.INSTANCE.debug("QuestionFactroy", "constructor : " + constructor);
            if (constructor != null) {
                BaseRegulation view = (BaseRegulation) constructor.newInstance();
                XLog.INSTANCE.debug("QuestionFactroy", "view : " + view);
                return view;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return new ErrorRegulation();
    }

    /**
     * Returns the registered class without instantiating it, or null for a type that was never
     * registered.
     */
    public Class<? extends BaseRegulation> getRegulationClass(int type) {
        return regulationClasses.get(type);
    }

}
