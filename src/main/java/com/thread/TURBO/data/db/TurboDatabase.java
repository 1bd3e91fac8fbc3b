package com.thread.TURBO.data.db;

import java.util.List;

import xe.TaskScheduleSingle;

/**
 * Shared contract of the entity helpers; threading is left to each.
 */
public interface TurboDatabase<T> {

    void clear();

    TaskScheduleSingle<T> get(int id);

    TaskScheduleSingle<List<T>> loadAll();

    void delete(T object);

    void delete(int id);

    void insert(T object);

    void insert(List<T> object);

    void update(T object);
}
