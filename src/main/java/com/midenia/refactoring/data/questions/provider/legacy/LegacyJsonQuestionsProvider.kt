/*
 * Serves questions and topics from a bundled JSON asset, parsed by Gson into one cached Single
 * that every getter maps over. The first subscription reads the file on the IO scheduler and, as a
 * side effect, renumbers the questions and fills the legacy repository; later subscriptions reuse
 * that result.
 */
package com.midenia.refactoring.data.questions.provider.legacy

import android.content.Context
import com.midenia.refactoring.data.questions.provider.QuestionsProvider
import com.midenia.refactoring.data.questions.provider.model.Questions
import com.midenia.refactoring.data.questions.provider.model.Topic
import com.midenia.theorytest.model.Question
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.questions.Repository
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader
import java.io.Reader

class LegacyJsonQuestionsProvider(val context: Context) : QuestionsProvider {

    private val file = "questions.json"
    /**
     * Defer postpones the read until the first subscribe, and cache makes the read, the repository
     * fill and any failure happen once, replayed to every later subscriber.
     */
    private val loadQuestions = loadQuestions(context)

    private fun loadQuestions(context: Context): Single<Questions> =
        Single.defer {
            val reader: Reader = InputStreamReader(context.assets.open(file))
            // use closes the reader even when parsing throws, and the error then reaches
            // subscribers.
            val questions: Questions = reader.use { Gson().fromJson(it, Questions::class.java) }

            setQuestionsToRepository(context, questions)
            Single.just(questions)
        }
            .subscribeOn(Schedulers.io())
            .cache()


    // Renumbers the questions in topic order and fills the legacy repository with them.
    private fun setQuestionsToRepository(context: Context, questions: Questions) {
        val repository: Repository? = QuestionsSource.instance(context).repository

        val questionsMap = HashMap<Topic, ArrayList<Question>>()
        val topicsMap = HashMap<Int, Topic>()

        questions.topics.forEach { topic ->
            questionsMap[topic] = ArrayList()
            topicsMap[topic.id] = topic
        }

        // A question whose topicId matches no topic finds no list and is left out of the
        // repository, though getQuestions still returns it.
        questions.questions.forEach { question ->
            questionsMap[topicsMap[question.topicId]]?.add(question)
        }

        val numberOfQuestions = IntArray(questions.topics.size)
        val topicNames = arrayOfNulls<String>(questions.topics.size)
        val pictureNames = arrayOfNulls<String>(questions.topics.size)

        var numberCounter = 0
        var topicCounter = 0
        // Numbering follows topic order in the asset. With topics holding 2 and 1 questions,
        // globalId becomes 0,1,2, topicId 0,0,1 (the topic's position, not its id) and id 0,1,0.
        questions.topics.forEach { topic ->
            var topicQuestionsCounter = 0
            // The !! holds because every topic got a list above. Questions are changed in place,
            // so getQuestions returns the new numbers.
            questionsMap[topic]!!.forEach { topicQuestion ->
                topicQuestion.globalId = numberCounter
                topicQuestion.topicId = topicCounter
                topicQuestion.id = topicQuestionsCounter
                repository?.questionsList?.add(topicQuestion)
                repository?.questionsMap?.put(topicQuestion.identifier, topicQuestion.globalId)

                ++numberCounter
                ++topicQuestionsCounter
            }
            numberOfQuestions[topicCounter] = questionsMap[topic].orEmpty().size
            topicNames[topicCounter] = topic.name
            pictureNames[topicCounter] = topic.picture

            ++topicCounter
        }
        repository?.numberOfQuestions = numberOfQuestions
        repository?.numberOfTopics = topicNames.size
        repository?.topicNames = topicNames
        repository?.pictureNames = pictureNames
        // Counts the whole list, including entries it held before this fill.
        repository?.numberOfAvailableQuestions = repository?.questionsList?.size ?: 0
    }

    override fun getQuestions(): Single<List<Question>> {
        return loadQuestions.map { it.questions }
    }

    override fun getQuestion(id: String): Single<Question> {
        // first throws when no identifier matches, and the Single emits that as an error.
        return loadQuestions.map { questions ->
            questions.questions.first { question -> question.identifier == id }
        }
    }

    override fun getTopics(): Single<List<Topic>> {
        return loadQuestions.map { it.topics }
    }

    override fun getTopic(topicId: Int): Single<Topic> {
        return loadQuestions.map { questions ->
            questions.topics.first { topic -> topic.id == topicId }
        }
    }
}
