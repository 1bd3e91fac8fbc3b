package com.thread.TURBO.data.db;

import java.util.List;

import io.reactivex.Single;

/**
 * Shared contract of the entity helpers; threading is left to each.
 */
public interface TurboDatabase<T> {

    void clear();

    Single<T> get(int id);

    Single<List<T>> loadAll();

    void delete(T object);

    void delete(int id);

    void insert(T object);

    void insert(List<T> object);

    void update(T object);
}
