/*
 * Reflection helpers that find a method or field by name, searching the given class and then each
 * superclass, and then call, read or write it after setAccessible(true). Lookups that find nothing
 * and calls that fail return null or do nothing, printing the exception, so callers get null
 * rather than an exception. The two list methods only log members declared by that exact class,
 * not inherited ones.
 */
package com.syvara.vsdaemon.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {


    /**
     * Walks up the superclass chain until a match is found or Object has been searched; interfaces
     * are not searched. Parameter types must match the declaration exactly.
     */
    public static Method getDeclaredMethod(Class clazz, String methodName , Class<?>... parameterTypes){
        try{
            return clazz.getDeclaredMethod(methodName , parameterTypes) ;
        }catch ( NoSuchMethodException e) {
            if (clazz.getSuperclass() != null){
                return getDeclaredMethod(clazz.getSuperclass() , methodName , parameterTypes );
            }
        }
        return null ;
    }


    /**
     * A null result can mean a null method, a failed call, or a method that returned null or void.
     */
    public static Object invoke(Object obj, Method method , Object... args) {
        if (method == null){
            return null ;
        }
        method.setAccessible(true) ;
        try {
            return method.invoke(obj , args) ;
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null ;
    }


    public static Field getDeclaredField(Class clazz, String fieldName){

        try {

            return clazz.getDeclaredField(fieldName) ;

        } catch (NoSuchFieldException e) {
            if (clazz.getSuperclass() != null)

                return getDeclaredField(clazz.getSuperclass() ,  fieldName) ;

        }

        return null ;

    }


    public static Object getFieldValue(Object obj, String fieldName){

        Class cls ;
        // When obj is a Class, that class's own fields are searched and the Class is passed to
        // field.get. This works for static fields, because the receiver is ignored for them.
        if (obj instanceof Class) {
            cls = (Class) obj;
        }else {
            cls = obj.getClass() ;
        }

        Field field = getDeclaredField(cls ,  fieldName);

        if (field == null){
            return null ;
        }
        field.setAccessible(true);

        try {

            return field.get(obj);

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }
        return null ;
    }


    public static void setFieldValue(Object obj, String fieldName ,  Object newValue){
        // Unlike getFieldValue, a Class argument is not unwrapped here; the search always starts
        // at obj.getClass().
        Field field = getDeclaredField(obj.getClass() ,  fieldName);

        if (field == null){
            return ;
        }
        field.setAccessible(true);

        try {

            field.set(obj , newValue);

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }
    }


    public static void listMethods(Class cls){
        Method[] ms = cls.getDeclaredMethods() ;
        for(Method  m : ms){
            Log.i("listDeclaredMethods" , m.toString() );
        }
    }


    public static void listFields(Class cls){
        Field[] fs =cls.getDeclaredFields();
        for(Field f :fs){
            Log.i("listDeclaredFields" ,f.toString());
        }
    }

}
