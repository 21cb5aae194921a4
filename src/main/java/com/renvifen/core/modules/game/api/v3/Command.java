package com.renvifen.core.modules.game.api.v3;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.util.serialization.RestoreJsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A storage command, sent as a flat array: command name, selector, then one entry per argument.
 */
public class Command implements Serializable {
    private static final long serialVersionUID = 8248471155456776141L;
    private static final String TAG = Command.class.getCanonicalName();

    public static final String LPOP = "lpop";
    public static final String RPOP = "rpop";
    public static final String LPUSH = "lpush";
    public static final String RPUSH = "rpush";
    public static final String REM = "rem";
    public static final String HSET = "hset";
    public static final String SET = "set";

    public static final String XSET = "xset";
    public static final String XRPUSH = "xrpush";
    public static final String EXEC = "exec";

    public static final String TURN_OVER = "TurnOver";
    public static final String GAME_OVER = "GameOver";

    private String command;                         // Command to perform on the given key
    private String selector;                        // Key for the object in storage.
    private transient List<JsonElement> arguments;  // Serialized through argumentString with Gson.
    private String argumentString;

    public Command(String command, String selector) {
        arguments = new ArrayList<>();
        this.command = command;
        this.selector = selector;
    }

    public Command(String command, String selector, JsonElement objects) {
        arguments = new ArrayList<>();
        this.command = command;
        this.selector = selector;

        // SET and XSET keep an array as a single argument. Other commands spread a top-level array
        // into separate arguments, so [4, 123] becomes two arguments.
        if (command.equals(XSET) || command.equals(SET)) {
            // Simply add whatever the argument is. It'll be converted to a string on serialization.
            arguments.add(objects);
        } else {
            if (objects.isJsonArray()) {
                // Copy the inner objects of the collection to a new list.
                JsonArray jsonObjects = objects.getAsJsonArray();
                for (JsonElement jsonElement : jsonObjects) {
                    arguments.add(jsonElement);
                }
            } else {
                arguments.add(objects);
            }
        }
    }

    public String getCommand() {
        return this.command;
    }

    // Create a serializable array from these arguments
    public JsonElement toJson() {
        JsonArray json = new JsonArray();
        json.add(new JsonPrimitive(command));
        json.add(new JsonPrimitive(selector));
        // Arguments can be null after setArguments(null); then only the command and selector are
        // sent.
        if (arguments == null) {
            return json;
        }
        for (JsonElement o : arguments) {
            try {
                // getAsJsonPrimitive throws for elements that are not primitives.
                o.getAsJsonPrimitive();
                json.add(o);
            } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
                // Other elements are converted to string primitives so they can be expanded
                // on the server side.
                json.add(new JsonPrimitive(o.toString()));
            }
        }
        return json;
    }

    /**
     * Emits one command per key in every delta group, with selector variableName + key. Order
     * follows map iteration. Null deltas give an empty list. A null gameState is replaced by a
     * local empty map, so state updates made here are not visible to the caller.
     */
    public static List<Command> calculateCommands(String variableName, Map<String,Map<String,JsonElement>> deltas, Map<String,JsonElement> gameState, boolean updateState) {
        List<Command> commands = new ArrayList<>();
        String group;
        Map<String, JsonElement> objects;

        if (gameState == null) {
            gameState = new HashMap<>();
        }

        if (deltas == null) {
            // No deltas, no commands.
            return commands;
        }

        for (String o : deltas.keySet()) {
            group = o;
            objects = deltas.get(group);

            for (String k : objects.keySet()) {
                String redisCommand = SET, dynamoCommand;


                // In the "Copy" group the live state is ignored: objects and arrays use XSET, and
                // anything else uses SET.
                if (group.equals("Copy")) {
                    // It's a copy command.  Objects and arrays are copied with xset.
                    if (objects.get(k).isJsonObject() || objects.get(k).isJsonArray()) {
                        redisCommand = XSET;
                    }
                } else {
                    // XRPUSH is chosen only when an array is applied onto an existing array. An
                    // array applied onto a missing key or a non-array uses XSET, which replaces
                    // the value.
                    if (objects.get(k).isJsonArray() && gameState.containsKey(k) && gameState.get(k).isJsonArray()) {
                        // The incoming, modified object is a collection, and the live collection is a collection - xrpush the changes.
                        redisCommand = XRPUSH;
                    } else if (objects.get(k).isJsonObject() && gameState.containsKey(k) && gameState.get(k).isJsonObject()) {
                        // The incoming object and the live object are both json objects - merge them with xset.
                        // Test the helper method perform() for how this works.
                        redisCommand = XSET;
                    } else if (objects.get(k).isJsonObject() || objects.get(k).isJsonArray()) {
                        // Any other incoming object or array is processed like an xset
                        redisCommand = XSET;
                    }
                }

                dynamoCommand = redisCommand;


                // We will calculate commands for the server, and simultaneously modify the gamestate on device.
                commands.add(new Command(dynamoCommand, variableName + k, objects.get(k)));

                // Executing a command updates the game state as we process it on the client, so a
                // subsequent command can work on an already updated game state.
                if (updateState) {
                    // Applying each command right away lets later keys in the same call see the
                    // updated gameState.
                    perform(commands.get(commands.size() - 1), k, objects, gameState);
                }
            }
        }

        return commands;
    }

    /**
     * Applies a command to the in-memory state, taking the value for the given key from commandKey.
     */
    public static void perform(Command command, String key, Map<String,JsonElement> commandKey, Map<String, JsonElement> state) {

        // The "setter" methods:
        if (command.getCommand().equals(Command.SET)) {
            // SET stores the incoming value as it is. Commands other than SET, XRPUSH and XSET
            // leave the state unchanged.
            state.put(key, commandKey.get(key));

        } else if (command.getCommand().equals(Command.XRPUSH)) {

            // Both values must be arrays. The stored array is appended to in place, e.g. [1,2]
            // plus [3] gives [1,2,3].
            JsonArray incomingVal = commandKey.get(key).getAsJsonArray();
            JsonArray existingVal = state.get(key).getAsJsonArray();

            existingVal.addAll(incomingVal);

        } else if (command.getCommand().equals(Command.XSET)) {
            // Shallow map merge of keys; arrays and values without an existing object replace the stored value.
            JsonElement incomingVal = commandKey.get(key);
            JsonElement existingVal = state.get(key);
            // An incoming array, a missing key or a non-object stored value ends in plain
            // replacement.
            if (incomingVal.isJsonArray() || existingVal == null || !existingVal.isJsonObject()) {
                state.put(key, incomingVal);
                return;
            }

            JsonObject incoming = incomingVal.getAsJsonObject();
            JsonObject existing = existingVal.getAsJsonObject();

            // Copy each incoming entry over the existing object
            for (Map.Entry<String, JsonElement> entry : incoming.entrySet()) {
                // The merge is one level deep: {a:{x:1}} merged with {a:{y:2}} gives {a:{y:2}}.
                // The stored JsonObject is mutated in place.
                existing.add(entry.getKey(), entry.getValue());
            }

        }
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public void setArguments(List<JsonElement> argument) {
        this.arguments = argument;
    }

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        //always perform the default de-serialization first
        aInputStream.defaultReadObject();

        //convert the json string back to object
        Gson gson = new Gson();
        // The TypeToken keeps the element type, which erasure would otherwise lose.
        Type listType = new TypeToken<ArrayList<JsonElement>>(){}.getType();
        arguments = gson.fromJson(argumentString, listType);
        arguments = FP.map(new RestoreJsonElement(), arguments);
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {

        // The arguments are written as a json string instead of JsonElement objects.
        Gson gson = new Gson();
        // This must run before defaultWriteObject so that the written string matches the current
        // arguments.
        argumentString = gson.toJson(arguments);

        //perform the default serialization for all non-transient, non-static fields
        aOutputStream.defaultWriteObject();

    }


}
