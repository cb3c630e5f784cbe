/*
 * Lists every phone book row; PhoneBookEntityQueries_Impl_ queries the DAO with an empty
 * selection.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public interface PhoneBookEntityQueries {
    List<PhoneBookEntity> findAll();
}
