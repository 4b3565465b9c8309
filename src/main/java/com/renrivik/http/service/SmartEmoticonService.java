/*
 * Decorates an EmoticonService so that each lookup gets the injected transform before callers
 * subscribe. This covers lookups by numeric id, by name and as a paged list. Arguments are
 * forwarded unchanged.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.Emoticon;
import com.renrivik.http.model.ResponseCollection;

import rx.Observable;

public class SmartEmoticonService implements EmoticonService {

    EmoticonService retrofitService;
    private final TransformGenerator transformGenerator;

    private SmartEmoticonService(EmoticonService retrofitService, TransformGenerator transformGenerator){
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
    }

    /**
     * Returns the interface type, so callers use it just like the undecorated service.
     */
    public static EmoticonService from(EmoticonService realService, TransformGenerator transformGenerator) {
        return new SmartEmoticonService(realService, transformGenerator);
    }

    @Override
    public Observable<Emoticon> get(int id) {
        // The int overload; the name lookup below is the String overload.
        return retrofitService.get(id)
                .compose(transformGenerator.<Emoticon>getTransform());
    }

    @Override
    public Observable<Emoticon> get(String emoticonName) {
        return retrofitService.get(emoticonName)
                .compose(transformGenerator.<Emoticon>getTransform());
    }

    @Override
    public Observable<ResponseCollection<Emoticon>> getAll(int startIndex, int maxResults, Emoticon.EmoticonType emoticonType) {
        // startIndex, maxResults and the type filter go to the underlying service unchanged, so
        // any paging rules are its own.
        return retrofitService.getAll(startIndex, maxResults, emoticonType)
                .compose(transformGenerator.<ResponseCollection<Emoticon>>getTransform());
    }
}
