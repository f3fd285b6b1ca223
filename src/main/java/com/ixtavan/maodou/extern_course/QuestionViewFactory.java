/*
 * Holds a process-wide registry that maps an integer question type to a view class and a
 * regulation class, and builds both by reflection on demand. Callers register types first.
 * createQuestionView then looks up the view class, calls its public Context constructor, asks
 * createRegulation for a fresh regulation built through a public no-argument constructor, and
 * attaches that regulation to the view. A missing context, an unregistered type or a caught
 * reflection error yields an ErrorEmptyQuestionView, or an ErrorRegulation on the regulation side,
 * instead of an exception.
 */
package com.ixtavan.maodou.extern_course;

import android.content.Context;

import com.ixtavan.lib.log.Logger2;
import com.ixtavan.maodou.extern_course.manager.BaseRegulation;
import com.ixtavan.maodou.extern_course.manager.EmptyRegulation;
import com.ixtavan.maodou.extern_course.manager.ErrorRegulation;
import com.ixtavan.maodou.extern_course.question.view.BaseQuestionView;
import com.ixtavan.maodou.extern_course.question.view.ErrorEmptyQuestionView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class QuestionViewFactory {

    /**
     * volatile so the double-checked lock in getInstance never publishes a partly built instance.
     */
    private static volatile QuestionViewFactory sQuestionViewFactory = null;

    private QuestionViewFactory() {
    }

    public static QuestionViewFactory getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each creating one.
        if (sQuestionViewFactory == null) {
            synchronized (QuestionViewFactory.class) {
                if (sQuestionViewFactory == null) {
                    sQuestionViewFactory = new QuestionViewFactory();
                }
            }
        }
        return sQuestionViewFactory;
    }

    private int defaultType = Integer.MIN_VALUE;
    /**
     * Both maps are keyed by question type and filled together by registerQuestionView, so a
     * registered type has an entry in each.
     */
    private Map<Integer, Class<? extends BaseQuestionView>> viewClasses = new HashMap<>();
    private Map<Integer, Class<? extends BaseRegulation>> regulationClasses = new HashMap<>();

    /**
     * Pairs the view with EmptyRegulation, so createRegulation for this type tries that class
     * instead of falling back to ErrorRegulation as it does for an unregistered type.
     */
    public void registerQuestionView(int questionType, Class<? extends BaseQuestionView> viewClass) {
        registerQuestionView(questionType, viewClass, EmptyRegulation.class);
    }

    public void registerQuestionView(int questionType, Class<? extends BaseQuestionView> viewClass,
            Class<? extends BaseRegulation> regulationClass) {
        // Registering the same type again replaces both earlier classes.
        viewClasses.put(questionType, viewClass);
        regulationClasses.put(questionType, regulationClass);
    }

    public BaseQuestionView createQuestionView(Context context, Integer questionStyleId, int questionType) {
        // The fallback view is still built here, and it receives the null context.
        if (context == null) {
            Logger2.logWithTag("QuestionFactroy", "context is null : " + questionType);
            ErrorEmptyQuestionView emptyView = new ErrorEmptyQuestionView(context, questionType, questionStyleId);
            return emptyView;
        }
        if (viewClasses==null) {
            Logger2.logWithTag("QuestionFactroy", "questionViewConfig is null : " + questionType);
            ErrorEmptyQuestionView emptyView = new ErrorEmptyQuestionView(context, questionType, questionStyleId);
            return emptyView;
        }
        Class<? extends BaseQuestionView> viewClass = viewClasses.get(questionType);
        if (viewClass == null) {
            Logger2.logWithTag("QuestionFactroy", "class is null : " + questionType);
            ErrorEmptyQuestionView emptyView = new ErrorEmptyQuestionView(context, questionType, questionStyleId);
            return emptyView;
        }
        Logger2.logWithTag("QuestionFactroy", "view class : " + viewClass.getSimpleName());
        Logger2.logWithTag("QuestionFactroy", "context : " + context);
        try {
            // getConstructor finds only a public constructor whose single parameter is exactly
            // Context; a view class without one ends in NoSuchMethodException and the error view.
            Constructor<? extends BaseQuestionView> method = viewClass.getConstructor(Context.class);
            Logger2.logWithTag("QuestionFactroy", "constructor : " + method);
            if (method != null) {
                BaseQuestionView view = method.newInstance(context);
                Logger2.logWithTag("QuestionFactroy", "view : " + view);
                // A new regulation is built on every call, so each view gets its own instance.
                BaseRegulation regulation = createRegulation(questionStyleId, questionType);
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

        Logger2.logWithTag("QuestionFactroy", "view default error empty");
        ErrorEmptyQuestionView emptyView = new ErrorEmptyQuestionView(context, questionType, questionStyleId);
        return emptyView;
    }

    public BaseRegulation createRegulation(Integer questionStyleId, int questionType) {
        if (regulationClasses==null) {
            Logger2.logWithTag("QuestionFactroy", "questionViewConfig is null : " + questionType);
            ErrorRegulation regulation = new ErrorRegulation();
            return regulation;
        }
        Class<? extends BaseRegulation> viewClass = regulationClasses.get(questionType);
        // Reached for a type never registered or one removed by clear.
        if (viewClass == null) {
            Logger2.logWithTag("QuestionFactroy", "class is null : " + questionType);
            ErrorRegulation regulation = new ErrorRegulation();
            return regulation;
        }
        Logger2.logWithTag("QuestionFactroy", "view class : " + viewClass.getSimpleName());
        try {
            // Needs a public no-argument constructor; a caught failure is printed and falls
            // through to the ErrorRegulation at the end.
            Constructor<? extends BaseRegulation> method = viewClass.getConstructor();
            Logger2.logWithTag("QuestionFactroy", "constructor : " + method);
            if (method != null) {
                BaseRegulation view = method.newInstance();
                Logger2.logWithTag("QuestionFactroy", "view : " + view);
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
     * Returns null for an unregistered type, whereas createRegulation substitutes ErrorRegulation.
     */
    public Class<? extends BaseRegulation> getRegulationClass(int questionType) {
        return regulationClasses.get(questionType);
    }

    /**
     * Empties both maps, so every later create falls back to the error classes until types are
     * registered again.
     */
    public void clear() {
        viewClasses.clear();
        regulationClasses.clear();
    }
}
