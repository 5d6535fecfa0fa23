/*
 * Serves questions and topics from a bundled JSON asset through RxJava Singles. The constructor
 * builds one cached Single, and each getter maps over it. As a result, Gson reads and parses the
 * asset only on the first subscription, on the io scheduler, and results arrive on the main
 * thread.
 */
package com.midenia.refactoring.data.questions.provider.json

import android.content.Context
import com.midenia.refactoring.data.questions.provider.QuestionsProvider
import com.midenia.refactoring.data.questions.provider.model.Questions
import com.midenia.refactoring.data.questions.provider.model.Topic
import com.midenia.theorytest.model.Question
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader

class JsonQuestionsProvider(val context: Context) : QuestionsProvider {

    private val file = "questions.json"

    private val loadQuestions = loadQuestions(context)

    // Parses the asset once and replays the cached result to every subscriber
    private fun loadQuestions(context: Context): Single<Questions> {
        return Single.defer {
            // Deferred so the asset is opened only on subscription; use closes the reader even if
            // parsing throws.
            val reader = InputStreamReader(context.assets.open(file))
            Single.just(reader.use { Gson().fromJson(it, Questions::class.java) })
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .cache()
    }

    override fun getQuestions(): Single<List<Question>> {
        return loadQuestions.map { it.questions }
    }

    override fun getQuestion(id: String): Single<Question> {
        // first throws when no identifier matches, and that surfaces as an error on the returned
        // Single.
        return loadQuestions.map { questions->
            questions.questions.first { it.identifier == id}
        }
    }

    override fun getTopics(): Single<List<Topic>> {
        return loadQuestions.map { it.topics }
    }

    override fun getTopic(topicId: Int): Single<Topic> {
        return  loadQuestions.map { questions ->
            questions.topics.first { it.id == topicId }
        }
    }

}
