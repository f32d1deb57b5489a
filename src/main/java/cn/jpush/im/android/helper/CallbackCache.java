/*
 * Keeps up to three callbacks per numeric id in a fixed-slot array, and maps a string key built
 * from a name, an app key and a type to that id, so callers can look callbacks up either way.
 * putCallbacks records the key-to-id mapping and merges new non-null callbacks into any array
 * already stored for that id. The getters read one slot and return null when the id, the array or
 * the slot is absent or holds the wrong type. removeCallbacks drops both entries, and all state is
 * static and shared by every caller.
 */
package cn.jpush.im.android.helper;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.im.android.api.callback.Callback;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

public final class CallbackCache
{

    /**
     * Text table filled slot by slot in the static initializer; slot 2 is the first argument of
     * every Logger call in this class.
     */
    private static final String[] strings;
    /**
     * Key from buildKey to callback id; a null key can be stored because buildKey can return null
     * and HashMap accepts a null key.
     */
    private static Map<String, Integer> keyToId;
    /**
     * Callback id to a three-slot array: slot 0 holds the listener, slot 1 the second listener and
     * slot 2 the BasicCallback, and unset slots stay null.
     */
    private static SparseArray<Object[]> idToCallbacks;

    // Decodes the string table and creates the caches.
    static {
        String[] table = new String[11];
        int index = 0;
        String encoded = "";
        int state = -1;
        // Each outer pass takes one source string, transforms it in place, interns it and stores
        // it in table[index]. State starts at -1, so the first result lands in slot 0, and each
        // later state writes the next slot and advances until state 9 writes slot 10 and publishes
        // the table and both caches.
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pass;
            if (length <= 1) {
                pass = 0;
            } else {
                pass = 1;
            }
            // Alternates between transforming one character (pass 0) and checking whether every
            // character has been done (pass 1); a length of 0 or 1 starts directly on the
            // transform step.
            while (true) {
                if (pass == 0) {
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char current = target[pos];
                        int key;
                        // The key for a character depends only on its position modulo 5, so the
                        // same five values repeat along the string.
                        switch (keyPos % 5) {
                            case 0:
                                key = 77;
                                break;
                            case 1:
                                key = 109;
                                break;
                            case 2:
                                key = 69;
                                break;
                            case 3:
                                key = 48;
                                break;
                            default:
                                key = 97;
                                break;
                        }
                        // XOR with the position key replaces the character in place, and pos then
                        // moves on to the next position.
                        target[pos] = (char) (key ^ current);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    pass = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            table[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            table[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            table[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            table[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            table[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            table[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            table[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            table[index] = value;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            table[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            table[index] = value;
                            // The caches are created only here, after the last table slot is
                            // filled, so they exist before any static method can be called.
                            strings = table;
                            keyToId = new HashMap<>();
                            idToCallbacks = new SparseArray<>();
                            break outer;
                        default:
                            table[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                pass = 0;
            }
        }
    }

    public CallbackCache()
    {
    }

    /**
     * Returns null after a debug log of the inputs when appKey is null or name is null or empty;
     * an empty appKey is still accepted. Otherwise the key joins name, appKey and type in that
     * order, so identical inputs always give the same key.
     */
    private static String buildKey(String name, String appKey, int type)
    {
        if(appKey == null || TextUtils.isEmpty(name))
        {
            Logger.debug(strings[2], (new StringBuilder(strings[10])).append(appKey).append(strings[9]).append(name).append(strings[1]).append(type).toString());
            return null;
        } else
        {
            return name + "" + appKey + "" + type;
        }
    }

    /**
     * Reads slot 2 of the array stored for id and logs the id and callback on a hit; returns null
     * if nothing is stored or that slot holds no BasicCallback.
     */
    public static BasicCallback getBasicCallback(int id)
    {
        Object callbacks[] = idToCallbacks.get(id);
        if(callbacks != null && (callbacks[2] instanceof BasicCallback))
        {
            Logger.debug(strings[2], (new StringBuilder(strings[5])).append(id).append(strings[3]).append(callbacks[2].toString()).toString());
            return (BasicCallback)callbacks[2];
        } else
        {
            return null;
        }
    }

    /**
     * Resolves the key to an id first; a missing key and a stored id of 0 both yield null, so id 0
     * is never reached through a key lookup.
     */
    public static BasicCallback getBasicCallback(String name, String appKey, int type)
    {
        String key = buildKey(name, appKey, type);
        if(keyToId.get(key) != null && keyToId.get(key).intValue() != 0)
            return getBasicCallback(keyToId.get(key).intValue());
        else
            return null;
    }

    /**
     * Same lookup as getBasicCallback, but on slot 0, the listener slot.
     */
    public static Callback getListener(int id)
    {
        Object callbacks[] = idToCallbacks.get(id);
        if(callbacks != null && (callbacks[0] instanceof Callback))
        {
            Logger.debug(strings[2], (new StringBuilder(strings[6])).append(id).append(strings[3]).append(callbacks[0].toString()).toString());
            return (Callback)callbacks[0];
        } else
        {
            return null;
        }
    }

    /**
     * Key lookup for slot 0; as with the other key getters, an id of 0 counts as absent.
     */
    public static Callback getListener(String name, String appKey, int type)
    {
        String key = buildKey(name, appKey, type);
        if(keyToId.get(key) != null && keyToId.get(key).intValue() != 0)
            return getListener(keyToId.get(key).intValue());
        else
            return null;
    }

    /**
     * Reads slot 1 without logging, returning null when there is no array or no Callback in that
     * slot.
     */
    public static Callback getSecondListener(int id)
    {
        Object callbacks[] = idToCallbacks.get(id);
        if(callbacks != null && (callbacks[1] instanceof Callback))
            return (Callback)callbacks[1];
        else
            return null;
    }

    /**
     * Key lookup for slot 1; a missing key or an id of 0 returns null.
     */
    public static Callback getSecondListener(String name, String appKey, int type)
    {
        String key = buildKey(name, appKey, type);
        if(keyToId.get(key) != null && keyToId.get(key).intValue() != 0)
            return getSecondListener(keyToId.get(key).intValue());
        else
            return null;
    }

    /**
     * A later call with the same key replaces its id. A later call with the same id fills only the
     * slots whose arguments are non-null, leaving the others as they were.
     */
    public static void putCallbacks(String name, String appKey, int type, int id, Callback callback, Callback secondCallback,
            BasicCallback basiccallback)
    {
        Logger.debug(strings[2], (new StringBuilder(strings[0])).append(name).append(strings[1]).append(type).append(strings[4]).append(id).append(strings[3]).append(callback).append(secondCallback).append(basiccallback).toString());
        String key = buildKey(name, appKey, type);
        // Stored before any callback is checked, so the key mapping exists even when all three
        // callbacks are null.
        keyToId.put(key, id);
        Object callbacks[] = idToCallbacks.get(id);
        // Reusing the stored array lets separate calls fill different slots: one call with only a
        // listener and a second with only a BasicCallback leave both in place.
        if(callbacks == null)
            callbacks = new Object[3];
        if(callback != null)
            callbacks[0] = callback;
        if(secondCallback != null)
            callbacks[1] = secondCallback;
        if(basiccallback != null)
            callbacks[2] = basiccallback;
        // Put back even when the array was reused, so a first call for this id stores its new
        // array.
        idToCallbacks.put(id, callbacks);
    }

    /**
     * Removes the key mapping and the whole array for its id, clearing all three slots together.
     */
    public static void removeCallbacks(String name, String appKey, int type)
    {
        Logger.debug(strings[2], (new StringBuilder(strings[8])).append(name).append(strings[1]).append(type).toString());
        String key = buildKey(name, appKey, type);
        if(keyToId.get(key) != null)
        {
            int id = keyToId.get(key).intValue();
            keyToId.remove(key);
            // Other keys that mapped to the same id keep their mapping, but their lookups then
            // find no array and return null.
            idToCallbacks.remove(id);
        } else
        {
            // A key that was never registered, or was already removed, only produces an info log.
            Logger.info(strings[2], strings[7]);
        }
    }

}
