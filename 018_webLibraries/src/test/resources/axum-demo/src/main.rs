use axum::extract::ws::WebSocketUpgrade;
use axum::extract::Query;
use axum::routing::{get, post};
use axum::{Json, Router};
use serde::Deserialize;

#[derive(Deserialize)]
struct Pagination {
    /// Page to show, from 1.
    page: u32,
    #[serde(rename = "per_page")]
    size: u32,
}

#[derive(Deserialize)]
struct CreateUser {
    name: String,
}

async fn list_users(Query(pagination): Query<Pagination>) -> String {
    String::new()
}

async fn create_user(Json(payload): Json<CreateUser>) -> String {
    payload.name
}

async fn get_user() -> String {
    String::new()
}

async fn health() -> &'static str {
    "ok"
}

async fn chat(ws: WebSocketUpgrade) -> String {
    String::new()
}

fn api_router() -> Router {
    Router::new().route("/health", get(health))
}

fn app() -> Router {
    Router::new()
        .route("/users", get(list_users).post(create_user))
        .route("/users/{id}", get(get_user))
        .route("/chat", get(chat))
        .nest("/api", api_router())
}

async fn call_api() {
    let client = reqwest::Client::new();
    client.get("http://localhost:3000/users/42").send();
    client.post("http://localhost:3000/users").json(&CreateUser { name: String::new() }).send();
}

#[tokio::main]
async fn main() {
    let app = app();
    call_api().await;
}
