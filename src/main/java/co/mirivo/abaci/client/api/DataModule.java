/*
 * Typed entity calls are reduced to a model name, a serialized string and DataParams, then passed
 * to the abstract string-based create, get, update and delete methods. The model name, realm and
 * repository come from the class's Modeled annotation through ParamUtil and
 * DataParams.classParams. Update and delete also take the parent and timestamp from the entity and
 * look up its id through CommonUtil.reqdId. Reads run the other way: the returned string is
 * deserialized into a map, which Builder.buildWith turns into a typed object.
 */
package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.util.BaseSerializer;
import co.mirivo.abaci.client.util.CommonUtil;

import java.util.Collection;
import java.util.Map;

/**
 * Handles data service
 */
public interface DataModule {

    default Map<String, Object> generateSequence(String group) {
        // A null batch is passed on, so the implementing method picks the batch size.
        return generateSequence(group, null);
    }

    Map<String, Object> generateSequence(String group, Integer batch);

    default <T> void create(T ent) {
        // ent.getClass() must carry Modeled, or ParamUtil.modeled throws a NullPointerException.
        create(ent, DataParams.classParams(ent.getClass()).build());
    }

    default <T> void create(T ent, DataParams params) {
        create(ParamUtil.modelName(ent.getClass()), BaseSerializer.serialize(ent), params);
    }

    void create(String model, String data, DataParams params);

    default <T> void create(Class<? extends T> cls, Collection<T> ents) {
        // The model comes from cls, not from each element, so the whole collection goes under one
        // model.
        create(ParamUtil.modelName(cls), ents, DataParams.classParams(cls).build());
    }

    default <T> void create(String model, Collection<T> ents, DataParams params) {
        create(model, BaseSerializer.serializeList(ents), params);
    }

    default <T, C extends Builder<T>> T get(Class<C> cls, String id) {
        return get(cls, id, Verbose.NONE);
    }

    default <T, C extends Builder<T>> T get(Class<C> cls, String id, Verbose verbose) {
        // The class returned by Builder.builtClass, not the builder class, must carry the Modeled
        // annotation.
        return Builder.buildWith(getRaw(Builder.builtClass(cls), id, verbose), cls, true);
    }

    default Map<String, Object> getRaw(Class<?> cls, String id, Verbose verbose) {
        DataParams params = DataParams.classParams(cls).verbose(verbose).build();
        // params.model is read back from the built params, so the model argument and the query
        // parameters come from the same annotation.
        return BaseSerializer.deserialize(get(params.model, id, params));
    }

    String get(String model, String id, DataParams params);

    default <T> void update(T ent) {
        DataParams params = DataParams.paramsFor(ent).build();
        update(params.model, CommonUtil.reqdId(ent), BaseSerializer.serialize(ent), params);
    }

    void update(String model, String id, String data, DataParams params);

    default <T> void delete(T ent) {
        DataParams params = DataParams.paramsFor(ent).build();
        delete(params.model, CommonUtil.reqdId(ent), params);
    }

    void delete(String model, String id, DataParams params);
}
