/*
 * Describes a form question that can nest child questions of the same class, forming a tree. It
 * holds an answer, two lists of OptionMemory choices, a TypeOfQuestionMemory type and many scalar
 * attributes kept as strings. One set of ids ties it to an evaluation and another to a metaform
 * page and parent question. serialize and create convert the whole tree, children and options
 * included, to and from JSON with Gson, using the field names as keys.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class QuestionMemory {

    private String id;
    private String title;
    private String required;
    private String multiple;
    /**
     * Holds the recorded answer as an AnswerMemory object, which is null until set or read from
     * JSON.
     */
    private AnswerMemory answer;
    /**
     * Kept separate from options: both hold OptionMemory items but under different JSON keys, so
     * data under one key never fills the other.
     */
    private List<OptionMemory> answer_options;
    /**
     * Child questions of this same class. serialize recurses into each one, so a question must not
     * appear inside its own subtree, or Gson recurses until the stack overflows.
     */
    private List<QuestionMemory> questions;
    private String evaluation_id;
    private String evaluation_question_type_id;
    private String description;
    private String type_class;
    private String type_class_attribute;
    private String rules;
    /**
     * question_row and question_column are strings, so the caller must parse them before doing any
     * arithmetic.
     */
    private String question_row;
    private String question_column;
    private String highlighted;
    /**
     * The scores, position and weight are strings, and Gson reads a JSON number such as 10 into
     * the string "10". Callers must parse before comparing, because as strings "10" sorts before
     * "9".
     */
    private String min_score;
    private String max_score;
    private String position;
    private String weight;
    /**
     * Kept alongside the evaluation_question_type_id and metaform_question_type_id strings; Gson
     * fills it only from a JSON object under the key type.
     */
    private TypeOfQuestionMemory type;
    private List<OptionMemory> options;
    private String metaform_id;
    private String metaform_page_id;
    private String metaform_question_type_id;
    /**
     * Holds the parent question's id as a string, separate from the questions list, which holds
     * child objects directly.
     */
    private String metaform_question_parent_id;
    private String key;
    private String extra;
    private String entity_type;
    private String notify;
    /**
     * The timestamps stay as the raw strings from the JSON; no date parsing happens here.
     */
    private String created_at;
    private String updated_at;

    public List<OptionMemory> getOptions() {
        return options;
    }

    public void setOptions(List<OptionMemory> options) {
        this.options = options;
    }

    public String getMetaform_id() {
        return metaform_id;
    }

    public void setMetaform_id(String metaform_id) {
        this.metaform_id = metaform_id;
    }

    public String getMetaform_page_id() {
        return metaform_page_id;
    }

    public void setMetaform_page_id(String metaform_page_id) {
        this.metaform_page_id = metaform_page_id;
    }

    public String getMetaform_question_type_id() {
        return metaform_question_type_id;
    }

    public void setMetaform_question_type_id(String metaform_question_type_id) {
        this.metaform_question_type_id = metaform_question_type_id;
    }

    public String getMetaform_question_parent_id() {
        return metaform_question_parent_id;
    }

    public void setMetaform_question_parent_id(String metaform_question_parent_id) {
        this.metaform_question_parent_id = metaform_question_parent_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * required, multiple and highlighted are strings too, so a JSON true arrives as "true" and
     * callers compare text rather than a boolean.
     */
    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public AnswerMemory getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerMemory answer) {
        this.answer = answer;
    }

    public List<OptionMemory> getAnswer_options() {
        return answer_options;
    }

    public void setAnswer_options(List<OptionMemory> answer_options) {
        this.answer_options = answer_options;
    }

    /**
     * Returns the live child list, or null when the JSON had no questions key.
     */
    public List<QuestionMemory> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionMemory> questions) {
        this.questions = questions;
    }

    public String getEvaluation_id() {
        return evaluation_id;
    }

    public void setEvaluation_id(String evaluation_id) {
        this.evaluation_id = evaluation_id;
    }

    public String getEvaluation_question_type_id() {
        return evaluation_question_type_id;
    }

    public void setEvaluation_question_type_id(String evaluation_question_type_id) {
        this.evaluation_question_type_id = evaluation_question_type_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType_class() {
        return type_class;
    }

    public void setType_class(String type_class) {
        this.type_class = type_class;
    }

    public String getType_class_attribute() {
        return type_class_attribute;
    }

    public void setType_class_attribute(String type_class_attribute) {
        this.type_class_attribute = type_class_attribute;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getQuestion_row() {
        return question_row;
    }

    public void setQuestion_row(String question_row) {
        this.question_row = question_row;
    }

    public String getQuestion_column() {
        return question_column;
    }

    public void setQuestion_column(String question_column) {
        this.question_column = question_column;
    }

    public String getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(String highlighted) {
        this.highlighted = highlighted;
    }

    public String getMin_score() {
        return min_score;
    }

    public void setMin_score(String min_score) {
        this.min_score = min_score;
    }

    public String getMax_score() {
        return max_score;
    }

    public void setMax_score(String max_score) {
        this.max_score = max_score;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public TypeOfQuestionMemory getType() {
        return type;
    }

    public void setType(TypeOfQuestionMemory type) {
        this.type = type;
    }

    /**
     * Null fields are left out of the output, so a question whose child list is null writes no
     * questions key.
     */
    public String serialize(){
        return new Gson().toJson(this);
    }

    /**
     * Gson uses the implicit no-argument constructor here, so any field missing from the JSON,
     * lists included, comes back null rather than empty.
     */
    public static QuestionMemory create(String json){
        return new Gson().fromJson(json, QuestionMemory.class);
    }

}
